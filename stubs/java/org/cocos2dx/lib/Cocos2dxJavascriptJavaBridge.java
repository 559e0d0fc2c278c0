package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos engine's script bridge (outside this project): keeps each script given.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<String>();

    /**
     * Records the script without running it.
     */
    public static int evalString(String script) {
        scripts.add(script);
        return 0;
    }
}
