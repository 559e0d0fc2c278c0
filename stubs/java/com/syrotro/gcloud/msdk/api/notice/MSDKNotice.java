package com.syrotro.gcloud.msdk.api.notice;

/**
 * Stand-in for the MSDK core API class MSDKNotice, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKNotice {
}
