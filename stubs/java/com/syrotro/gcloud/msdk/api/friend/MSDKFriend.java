package com.syrotro.gcloud.msdk.api.friend;

/**
 * Stand-in for the MSDK core API class MSDKFriend, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKFriend {
}
