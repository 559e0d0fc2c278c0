/*
 * Tracks one loading dialog through a static weak reference. show builds a dialog for an activity
 * or reuses the current one, and the two initialize callbacks close it once broadcast setup
 * finishes. Each method re-reads the reference and treats a missing or hidden dialog as nothing to
 * do. All calls touch views, so they belong on the UI thread.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.bytedance.android.dy.sdk.api.DSToast;

import java.lang.ref.WeakReference;

public class BroadcastLoadingDialog {

    /**
     * Null until the first show. Its get() returns null once the dialog has been collected, so the
     * class never keeps a dead activity's dialog alive.
     */
    private static WeakReference<AlertDialog> loadingDialogRef;

    /**
     * Inflates the progress layout and makes its cancel view cancel the dialog. It records the
     * owner activity so show can tell a same-activity call from a new one, then shows and sizes
     * the dialog.
     */
    private static AlertDialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.broadcast_init_progress_dialog, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);

        dialogView.findViewById(R.id.live_progress_cancel)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        }
                );

        // Styling and show happen only inside this check, so a dialog without a window is returned
        // unshown.
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setDimAmount(0f);
            dialog.show();
            float density = activity.getResources().getDisplayMetrics().density;
            // Converts dp to pixels after show: at density 2.0 the window becomes 184 by 160
            // pixels.
            dialog.getWindow().setLayout(Math.round(92 * density), Math.round(80 * density));
        }
        return dialog;
    }

    /**
     * Dismisses a still-showing dialog and then shows a failure toast. If no dialog exists or it
     * is already hidden, nothing happens and no toast appears.
     */
    public static void onInitializeFail() {
        if (loadingDialogRef == null) return;

        AlertDialog loadingDialog = loadingDialogRef.get();
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.dismiss();
        DSToast.show("加载失败，请稍后重试~", 1);
    }

    /**
     * Same guards as onInitializeFail, but it dismisses without a toast.
     */
    public static void onInitializeSuccess() {
        if (loadingDialogRef == null) return;

        AlertDialog loadingDialog = loadingDialogRef.get();
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.dismiss();
    }

    /**
     * Skips when broadcasting is ready or the activity is ending. A live dialog owned by this
     * activity is reused; one of another owner is dismissed, and a fresh one is made.
     */
    public static void show(final Activity activity) {
        if (activity == null || DouyinBroadcastApi.isBroadcastReady() || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        if (loadingDialogRef != null) {
            AlertDialog loadingDialog = loadingDialogRef.get();
            if (loadingDialog != null) {
                if (loadingDialog.getOwnerActivity() == activity) {
                    if (!(loadingDialog.isShowing())) {
                        loadingDialog.show();
                    }
                    return;
                }
                // A dialog owned by another activity is closed before the reference is replaced,
                // so it does not linger on that screen.
                loadingDialog.dismiss();
            }
        }
        // create already shows the dialog, so storing the reference is the last step.
        loadingDialogRef = new WeakReference<>(create(activity));
    }

}
