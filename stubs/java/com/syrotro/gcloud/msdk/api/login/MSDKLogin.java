package com.syrotro.gcloud.msdk.api.login;

/**
 * Stand-in for the MSDK core API class MSDKLogin, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKLogin {
}
