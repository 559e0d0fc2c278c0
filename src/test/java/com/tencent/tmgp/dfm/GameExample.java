package com.tencent.tmgp.dfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * README command 2: does the game engine's part inside the running app, making the calls that the
 * game makes, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        alarm();
    }

    /** An alarm reaches AlarmReceiver through a broadcast PendingIntent set with AlarmManager. */
    private void alarm() throws Exception {
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60_000, pending);
        System.out.println("alarm: set for one minute on; it goes off");
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("alarm: the expansion file is missing, so it starts " + service.getComponent().getClassName());
        Robolectric.buildService(OBBDownloaderService.class, service).create().startCommand(0, 1);
        System.out.println("alarm: the download service's state: "
                + app.getSharedPreferences(OBBDownloaderService.PREFS, Context.MODE_PRIVATE).getString(OBBDownloaderService.KEY_STATE, null));
    }
}
