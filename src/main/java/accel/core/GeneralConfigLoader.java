/*
 * Loads the "general" config category from configs/general through the ConfigLoader base, and
 * start hands a new instance to ConfigLoader.launch; each key-value pair it receives is written
 * into the supplied ConfigStore.
 */
package accel.core;

import android.text.TextUtils;
import config.ConfigStore;

public class GeneralConfigLoader extends ConfigLoader {
    private final ConfigStore store;

    protected GeneralConfigLoader(ConfigDownloader.Arguments arguments, ConfigStore store) {
        super(arguments);
        this.store = store;
    }

    public static void start(ConfigDownloader.Arguments arguments, ConfigStore store) {
        ConfigLoader.launch(new GeneralConfigLoader(arguments, store));
    }

    @Override
    protected String getCategory() {
        return "general";
    }

    @Override
    protected String getConfigPath() {
        return "configs/general";
    }

    @Override
    protected void saveValue(String key, String value) {
        // A null or empty key is dropped without storing anything, while values pass through as
        // given, empty ones included.
        if (!TextUtils.isEmpty(key))
            store.put(key, value);
    }
}
