package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos Creator engine's script bridge (outside this project): keeps each script
 * given.
 */
public class CocosJavascriptJavaBridge {
    public static final List<String> scripts = new CopyOnWriteArrayList<String>();

    public static void evalString(String script) {
        // Cocos Creator's bridge runs the script in the game's JavaScript engine; this stub runs
        // nothing and only adds the text to scripts.
        scripts.add(script);
    }
}
