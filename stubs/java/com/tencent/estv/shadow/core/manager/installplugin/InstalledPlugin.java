package com.tencent.estv.shadow.core.manager.installplugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the plugin framework (outside this project): an installed plugin and its parts.
 */
public class InstalledPlugin {
    public final File zipFile;
    private final Map<String, Part> parts = new HashMap<String, Part>();

    public InstalledPlugin(File zipFile) {
        this.zipFile = zipFile;
    }

    public static class Part {
        public final File libraryDir;

        public Part(File libraryDir) {
            this.libraryDir = libraryDir;
        }
    }

    public void addPart(String partKey, Part part) {
        parts.put(partKey, part);
    }

    public Part getPlugin(String partKey) {
        return parts.get(partKey);
    }
}
