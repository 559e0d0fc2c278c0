package com.syrotro.gcloud.msdk.api.minors;

/**
 * Stand-in for the MSDK core API class MSDKMinors, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKMinors {
}
