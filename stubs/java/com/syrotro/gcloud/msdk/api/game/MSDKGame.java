package com.syrotro.gcloud.msdk.api.game;

/**
 * Stand-in for the MSDK core API class MSDKGame, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKGame {
}
