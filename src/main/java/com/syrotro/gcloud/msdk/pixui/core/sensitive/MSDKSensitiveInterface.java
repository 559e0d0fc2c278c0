package com.syrotro.gcloud.msdk.pixui.core.sensitive;

/**
 * Told at once of each sensitive-info setting.
 */
public interface MSDKSensitiveInterface {
    void setCouldCollectSensitiveInfo(boolean isAllow);

    void setSensitiveInfo(String info);
}
