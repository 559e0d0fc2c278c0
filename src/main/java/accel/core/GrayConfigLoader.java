/*
 * Script loader for per-app gray scripts, with the app id built into its category and "_gray"
 * added to its cache key. fetchDefault runs a load with no listener and returns what load gives,
 * while createAndLoad first fills the task with readLocal data and then returns it.
 */
package accel.core;

public class GrayConfigLoader extends ScriptLoader {
    public GrayConfigLoader(ConfigDownloader.Arguments arguments, ConfigDownloader.Listener listener, int appId) {
        super(arguments, listener, appId);
    }

    public static LoadedConfig fetchDefault(ConfigDownloader.Arguments arguments, int appId) {
        GrayConfigLoader task = new GrayConfigLoader(arguments, null, appId);
        return task.load();
    }

    public static GrayConfigLoader createAndLoad(ConfigDownloader.Arguments arguments, int appId, ConfigDownloader.Listener listener) {
        GrayConfigLoader task = new GrayConfigLoader(arguments, listener, appId);
        task.setData(task.readLocal());
        return task;
    }

    @Override
    protected String getCategory() {
        // For appId 7 the category is gray_scripts_7.
        return String.format("gray_scripts_%s", appId);
    }

    @Override
    protected String getCacheKey() {
        // Adds a suffix to the inherited key, so a base key abc becomes abc_gray.
        return String.format("%s_gray", super.getCacheKey());
    }
}
