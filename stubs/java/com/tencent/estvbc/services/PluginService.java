package com.tencent.estvbc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the plugin framework's plugin process service (outside this project), which the
 * manifest declares and the plugin manager names.
 */
public class PluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
