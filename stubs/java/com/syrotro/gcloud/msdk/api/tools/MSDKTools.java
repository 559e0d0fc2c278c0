package com.syrotro.gcloud.msdk.api.tools;

/**
 * Stand-in for the MSDK core API class MSDKTools, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKTools {
}
