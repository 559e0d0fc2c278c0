package com.syrotro.gcloud.msdk.api.config;

/**
 * Stand-in for the MSDK core API class MSDKConfig, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKConfig {
}
