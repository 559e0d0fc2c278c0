package com.syrotro.gcloud.msdk.api.webview;

/**
 * Stand-in for the MSDK core API class MSDKWebView, which is outside this project; MSDKPlatform extends it.
 */
public class MSDKWebView {
}
