/*
 * An Android service with no behaviour of its own; because onBind returns null, a client that
 * binds gets no IBinder to call.
 */
package com.tencent.estvbc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The plugin process service that the manifest declares in the plugin's process and that
 * EsTvPluginManager names for each part. It offers no binder.
 */
public class PluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
