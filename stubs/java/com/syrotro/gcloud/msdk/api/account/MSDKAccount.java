package com.syrotro.gcloud.msdk.api.account;

/**
 * Stand-in for the MSDK core API class MSDKAccount, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKAccount {
}
