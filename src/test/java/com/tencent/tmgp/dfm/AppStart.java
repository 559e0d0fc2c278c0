/*
 * Walks the app's screens in order inside Robolectric. Each pass builds the activity named by the
 * last started intent, prints its visible text and renders it to a 1280x720 PNG. It then answers a
 * showing dialog, or else the activity's own policy buttons, and grants any permission the screen
 * asked for. It follows the next started intent that names a component, and the loop ends when a
 * screen starts nothing more. The screen counter numbers both the printed headings and the file
 * names, and clickCatchingExit is shared with PermissionActivityTest.
 */
package com.tencent.tmgp.dfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyV2ActivityTest;
import com.syrotro.gcloud.msdk.stub.PopupConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;

/**
 * README command 1: starts the app from its launcher and walks the screens, answering each
 * policy screen with -Dchoice=agree or -Dchoice=reject. The popup config server stand-in runs at
 * the address that MSDKConfig.ini names. It prints what each screen shows and where
 * it goes, and saves a screenshot of each under target/screens/, which it empties first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Any value other than exactly "reject", a misspelling included, runs the agree path.
     */
    private final boolean agree = !"reject".equals(System.getProperty("choice", "agree"));
    /**
     * Incremented once per show call, so an activity and its dialog get two numbers, for example 1
     * and 2.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        System.out.println("choice: " + (agree ? "agree" : "reject"));
        // Started before the first activity, so requests made while any screen is set up reach it;
        // what it received is printed at the end.
        PopupConfigServer server = new PopupConfigServer(MSDKPolicyV2ActivityTest.popupPort(), "{\"content\":\"remote policy text\"}");
        // listFiles gives null when the folder does not exist yet, as on a first run, hence the
        // empty-array fallback.
        File[] earlier = new File("target/screens").listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        try {
            // The walk starts from the launcher intent; if the app has none, this is null and no
            // screen is shown.
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            while (next != null) {
                // Without this, getLatestDialog could return a dialog left over from an earlier
                // screen.
                ShadowDialog.reset();
                // asSubclass throws ClassCastException if the intent names a class that is not an
                // Activity; setup runs the lifecycle up to a visible, resumed activity.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Runs work the activity posted during setup, such as showing a dialog, before the
                // screen is printed and drawn.
                ShadowLooper.idleMainLooper();
                show(activity.getClass().getName(), activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog takes precedence: the activity's own buttons are pressed only
                // when there is none and the activity is not already finishing.
                if (dialog != null && dialog.isShowing()) {
                    show("dialog on " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                    answer(dialog.getWindow().getDecorView(), agree ? "msdkpopup_policy_dialog_confirm" : "msdkpopup_policy_dialog_cancel");
                } else if (!activity.isFinishing()) {
                    answer(activity.getWindow().getDecorView(), agree ? "dfm_policy_confirm_btn" : "dfm_policy_reject_btn");
                }
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    System.out.println("asks for " + Arrays.toString(request.requestedPermissions) + ", and they are granted");
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    // new int[n] holds n zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                    // every permission is reported as granted.
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            new int[request.requestedPermissions.length]);
                }
                // Only the first started intent that has a component is followed; any later ones
                // from the same screen are not read.
                next = shadowOf(activity).getNextStartedActivity();
                while (next != null && next.getComponent() == null) {
                    // The permission request's own screen, answered above.
                    next = shadowOf(activity).getNextStartedActivity();
                }
                System.out.println(next != null ? "-> goes to " + next.getComponent().getClassName()
                        : activity.isFinishing() ? "-> closes" : "-> stays here");
            }
            // Gives requests sent on other threads time to reach server.requests before it is
            // printed.
            Thread.sleep(500);
            System.out.println("popup config server got: " + server.requests);
        } finally {
            // In finally, so the port is freed even when a screen throws.
            server.stop();
        }
    }

    private void answer(View root, String idName) {
        View button = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        // A missing or hidden button leaves the screen as it is, and the walk then follows
        // whatever it started on its own.
        if (button == null || !button.isShown()) {
            return;
        }
        // The cast requires the view to be a TextView; Button is one.
        System.out.println("clicks: " + ((TextView) button).getText());
        String exit = clickCatchingExit(button);
        if (exit != null) {
            System.out.println(exit);
        }
    }

    /** Clicks the view; a System.exit that the click makes is stopped and given as its text. */
    static String clickCatchingExit(View button) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager blocks nothing but exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // PermissionActivityTest asserts this exact text with status 1.
                throw new SecurityException("the app exits with status " + status);
            }
        });
        try {
            button.performClick();
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            // The earlier manager is restored even when the click throws something other than
            // SecurityException.
            System.setSecurityManager(previous);
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== screen " + (++screen) + ": " + name);
        print(root);
        // Exact measure specs force every screen to the same landscape size as the bitmap,
        // whatever size the view had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Runs of non-word characters become one underscore, so screen 2 named "dialog on
        // PermissionActivity" is saved as 2-dialog_on_PermissionActivity.png, and the dots of a
        // class name become underscores.
        File file = new File("target/screens/" + screen + "-" + name.replaceAll("\\W+", "_") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
