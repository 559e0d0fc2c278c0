package com.syrotro.gcloud.msdk.api.push;

/**
 * Stand-in for the MSDK core API class MSDKPush, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKPush {
}
