package com.syrotro.gcloud.msdk.popup;

/**
 * Receives the user's answer to a popup dialog.
 */
public interface IMSDKPopupWindowCallback {
    void onConfirm();

    void onCancel();
}
