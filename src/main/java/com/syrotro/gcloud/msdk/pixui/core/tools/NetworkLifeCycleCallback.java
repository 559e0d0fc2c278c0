package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

import java.util.HashMap;

/**
 * Tells the scripts of network changes while the game activity is running.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("noConnectivity", String.valueOf(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)));
            MSDKPIXMessageUtils.sendMsgToJs("", "android-network", params);
        }
    };
    private boolean registered;

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if (!registered && MSDKPlatform.getApp() != null) {
            MSDKPlatform.getApp().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    @Override
    public void onPause() {
        if (registered) {
            MSDKPlatform.getApp().unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
