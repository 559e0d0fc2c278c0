/*
 * Holds the ROM and software version strings read from a JSON config object.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class VersionInfo {
    public String romVersion;
    public String softwareVersion;

    /**
     * Returns false and leaves both fields unchanged for null input; missing keys become empty
     * strings through optString.
     */
    public boolean parseVersionInfo(JSONObject versionPropertyConfig){
        if(versionPropertyConfig != null){
            this.romVersion = versionPropertyConfig.optString("rom");
            this.softwareVersion = versionPropertyConfig.optString("software");
            return true;
        }
        return false;
    }
    private static final String versionPropertyConfigKey = ConfigKeys.keyPrefix + "_versionPropertyConfig";
}
