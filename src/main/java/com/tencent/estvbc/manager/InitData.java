/*
 * One shared holder that the init tasks fill in order; each field stays null until its step has
 * run.
 */
package com.tencent.estvbc.manager;

import com.tencent.estvbc.shadow.common.AuthBean;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.LocalSwitchBean;

import java.io.File;

/**
 * What the init flow gathers: the game's params, the server's answers and the plugin's files.
 */
public class InitData {
    private static final InitData INSTANCE = new InitData();

    public int pluginVersion;
    public InitParamBean initParamBean;
    /**
     * AuthTask sets this; in download mode the plugin-resource step reads its plugin_url.
     */
    public AuthBean authInfo;
    public LocalSwitchBean localSwitch;
    /**
     * Set only when the preload reports its load result.
     */
    public File libraryDir;
    public File pluginZipFile;

    public static InitData getInstance() {
        return INSTANCE;
    }
}
