/*
 * Drives AlarmReceiver the way a real alarm would. fireAlarm schedules a broadcast PendingIntent
 * with AlarmManager, takes it back from the Robolectric shadow, sends it and idles the main looper
 * so that onReceive runs. Each test then reads what the receiver started from the application's
 * shadow. With no expansion file, the next started service must be OBBDownloaderService carrying
 * the same "alarm" extra, and once started it must stop itself and record the unlicensed-failure
 * state. With the file present, or under another package name, nothing is started.
 */
package com.tencent.tmgp.dfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void fireAlarm() {
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra("alarm", "obb");
        PendingIntent pending = PendingIntent.getBroadcast(app, 0, alarm, PendingIntent.FLAG_IMMUTABLE);
        // The one-second delay is never waited out; the next line sends the recorded PendingIntent
        // at once.
        app.getSystemService(AlarmManager.class).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pending);
        try {
            shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            // CanceledException is checked, so it is rethrown as an AssertionError and fireAlarm
            // needs no throws clause.
            throw new AssertionError(e);
        }
        // Sending only queues the broadcast on the main looper; until it is idled, onReceive has
        // not run and no started service can be seen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmWithTheFileMissingStartsTheServiceWhichIsRefused() {
        fireAlarm();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals("obb", started.getStringExtra("alarm"));

        // The service is built from the very intent the receiver started, so it sees the same
        // extras; startCommand passes flags 0 and start id 1.
        OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, started).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The stored state is compared with the localized string resource, so the service saves
        // display text under KEY_STATE, not a code.
        assertEquals(app.getString(R.string.state_failed_unlicensed),
                app.getSharedPreferences(OBBDownloaderService.PREFS, Context.MODE_PRIVATE).getString(OBBDownloaderService.KEY_STATE, null));
    }

    @Test
    public void alarmWithTheFilePresentStartsNothing() throws Exception {
        // The test expects the receiver to look for main.1.<package>.obb in getObbFolder; another
        // version number or folder would make it start the service here.
        File obb = new File(ObbDownloadStarter.getObbFolder(app), "main.1." + app.getPackageName() + ".obb");
        // The folder may not exist in a fresh sandbox; asserting createNewFile also proves the
        // file was not already there.
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        fireAlarm();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnknownPackageIsOnlyPrinted() {
        // Only the package name differs from the real application; every other call goes through
        // to app.
        Context unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.tmgp.unknown";
            }
        };
        // onReceive is called directly with an empty intent, with no alarm or extra involved.
        new AlarmReceiver().onReceive(unknown, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
