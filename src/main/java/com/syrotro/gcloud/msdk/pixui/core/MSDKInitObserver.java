/*
 * Two notifications for the game, one when init completes and one on each status change, each with
 * an MSDKRet.
 */
package com.syrotro.gcloud.msdk.pixui.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * The game's observer of the MSDK's init and status.
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet ret);

    void onStatusChangeNotify(MSDKRet ret);
}
