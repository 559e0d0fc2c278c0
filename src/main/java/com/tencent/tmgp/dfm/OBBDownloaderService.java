/*
 * Runs one licence check each time the service is started and records its progress as text in the
 * obb_downloader preferences under "state". The state is set to the fetching text before the check
 * starts. A refusal overwrites it with the unlicensed-failure text. Either answer stops only the
 * start request that began that check.
 */
package com.tencent.tmgp.dfm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The app's expansion-file download service. Before any download it asks the licence server for
 * the file; a refusal records the unlicensed state and stops the service.
 */
public class OBBDownloaderService extends Service {
    private static final String TAG = "OBBDownloaderService";
    public static final String PREFS = "obb_downloader";
    public static final String KEY_STATE = "state";

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        setState(R.string.state_fetching_url);
        new LicenseChecker(this).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // The licence stand-in never allows, and no download source is known here.
                stopSelf(startId);
            }

            @Override
            public void dontAllow(int reason) {
                setState(R.string.state_failed_unlicensed);
                // stopSelf(startId) stops the service only if no later start request has arrived,
                // so an overlapping start keeps it running.
                stopSelf(startId);
            }
        });
        // If the process is killed, the system does not restart the service with this intent.
        return START_NOT_STICKY;
    }

    private void setState(int stateText) {
        String state = getString(stateText);
        Log.i(TAG, state);
        // commit() writes synchronously, so a reader of KEY_STATE sees the new text once setState
        // returns.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_STATE, state).commit();
    }
}
