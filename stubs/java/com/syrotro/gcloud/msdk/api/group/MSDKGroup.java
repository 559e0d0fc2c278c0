package com.syrotro.gcloud.msdk.api.group;

/**
 * Stand-in for the MSDK core API class MSDKGroup, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKGroup {
}
