/*
 * Hands each received alarm broadcast to the downloader start helper, naming OBBDownloaderService
 * as the service to run; a package lookup failure is only printed, not rethrown.
 */
package com.tencent.tmgp.dfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Receives alarms and hands them to the OBB downloader service.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ObbDownloadStarter.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
