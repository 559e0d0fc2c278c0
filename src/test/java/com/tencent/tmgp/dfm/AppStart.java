package com.tencent.tmgp.dfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

/**
 * README command 1: starts the app from its first screen and walks the screens, answering each
 * policy screen with -Dchoice=agree or -Dchoice=reject. It prints what each screen shows and where
 * it goes, and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final boolean agree = !"reject".equals(System.getProperty("choice", "agree"));
    private int screen;

    @Test
    public void start() throws Exception {
        System.out.println("choice: " + (agree ? "agree" : "reject"));
        Intent next = new Intent().setClassName("com.tencent.tmgp.dfm", PermissionActivity.class.getName());
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            show(activity);
            if (!activity.isFinishing()) {
                answer(activity);
            }
            next = shadowOf(activity).getNextStartedActivity();
            System.out.println(next == null ? "-> stays here" : "-> goes to " + next.getComponent().getClassName());
        }
    }

    private void answer(Activity activity) {
        View button = activity.findViewById(agree ? R.id.dfm_policy_confirm_btn : R.id.dfm_policy_reject_btn);
        if (button == null || !button.isShown()) {
            return;
        }
        System.out.println("clicks: " + ((TextView) button).getText());
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app exits with status " + status);
            }
        });
        try {
            button.performClick();
        } catch (SecurityException e) {
            System.out.println(e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screen) + ": " + activity.getClass().getName());
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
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
