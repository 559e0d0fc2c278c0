/*
 * Shows and hides a draggable floating popup in the host activity, whose content view comes from
 * the plugin view bridge held in PluginDataHolder. A single shared instance keeps one popup.
 * showBroadcastingFloat creates the popup lazily on the UI thread, places it over the activity's
 * decor view at a fixed dp offset, and wires a touch listener that moves it within screen bounds.
 * hideBroadcastingFloat dismisses it but keeps the instance for reuse, while release also drops it
 * and releases the bridge. A successful show, hide or release stores or clears the decor view in
 * PluginDataHolder and reports the new visibility through Shadow.callMethod.
 */
package com.tencent.estvbc.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.shadow.common.IPluginViewBridge;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.utils.L;

/**
 * Float window manager for host process
 *
 * This class manages the float window lifecycle, showing the view
 * provided by the plugin view bridge
 */
public class FloatPopupManager {
    private static final String TAG = "FloatPopupManager";
    /**
     * Initial left and top offsets in dp, converted to pixels on every show. After a hide, the
     * next show puts the popup back here rather than at its last dragged spot.
     */
    private static final float DEFAULT_X_DP = 56f;
    private static final float DEFAULT_Y_DP = 140f;

    /**
     * Null until the first successful show. It is kept across hides so the next show reuses the
     * same plugin view, and only release sets it back to null.
     */
    private FloatPopupWindow popupWindow;

    private FloatPopupManager() {
    }

    /**
     * Holds the single instance; the JVM initializes this nested class, and so creates the
     * manager, on the first getInstance call.
     */
    private static final class Holder {
        private static final FloatPopupManager INSTANCE = new FloatPopupManager();
    }

    public static FloatPopupManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Create and setup the popup window
     */
    private void createPopupWindow(Activity activity) {
        // Without a bridge no window is built and popupWindow stays null, so the calling show
        // displays nothing.
        IPluginViewBridge pluginViewBridge = PluginDataHolder.getInstance().pluginViewBridge;
        if (pluginViewBridge == null) {
            L.e(TAG, "Plugin view bridge is null, cannot create popup window");
            return;
        }

        // get plugin real UI from plugin
        // And the parent is null。
        View contentView = pluginViewBridge.getFloatView(null);
        if (contentView == null) {
            L.e(TAG, "Failed to get plugin view from bridge");
            return;
        }

        // support drag and tap events
        popupWindow = new FloatPopupWindow(activity);
        popupWindow.setContentView(contentView);
        // WRAP_CONTENT lets the popup take the plugin view's measured size, which the drag
        // listener reads back to keep the window on screen.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        L.i(TAG, "Float window created with WRAP_CONTENT size");

        // Configure touch behavior
        popupWindow.setTouchable(true);
        // Because the popup is neither focusable nor outside-touchable, key input and touches
        // outside it keep reaching the activity underneath.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // With clipping disabled the system does not pull the window back inside the screen, so
        // the limits in the drag listener are what keep it visible.
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupDrag(popupWindow, contentView, activity);

        // Plugin data is initialized only after the window is fully configured. A failure here is
        // only logged, and the window is still kept and shown.
        try {
            pluginViewBridge.initFloatData();
            L.i(TAG, "Plugin view initialized");
        } catch (Exception e) {
            L.e(TAG, "Failed to initialize plugin data");
        }
    }

    /**
     * dp to px
     */
    private int dp2px(Context context, float dp) {
        // The result truncates toward zero. With density 2.625, DEFAULT_Y_DP 140 gives 367.5 and
        // so 367 px, and DEFAULT_X_DP 56 gives 147 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Get drag handle ID from resources
     */
    private int getDragHandleId(View contentView) {
        try {
            Context context = contentView.getContext();
            // Looks up a view id named drag_handle in the content view's own package resources, so
            // the plugin can mark one sub-view as the handle.
            return context.getResources().getIdentifier("drag_handle", "id", context.getPackageName());
        } catch (Exception e) {
            L.w(TAG, "Failed to get drag handle id: " + e.getMessage());
            return View.NO_ID;
        }
    }

    /**
     * Get status bar height
     */
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Reads the platform status bar height. If the id is not found the result stays 0, which
        // lets a drag reach the very top of the screen.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hide the float window
     */
    private void hideFloatWindow(final Activity activity) {
        if (activity == null) {
            L.e(TAG, "Activity is null, cannot hide float window");
            return;
        }

        // Dismissal and the state change are posted to the UI thread, so the popupWindow null
        // check runs there rather than at call time.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        L.i(TAG, "Float window hidden");
                        // Clears the decor view published on show, so PluginDataHolder no longer
                        // refers to this activity's window while the popup is hidden.
                        PluginDataHolder.getInstance().hostDecorView = null;
                        notifyFloatWindowState(activity, false);
                    }
                } catch (Exception e) {
                    L.e(TAG, "Failed to hide float window");
                }
            }
        });
    }

    /**
     * Initialize the float window manager (only logs)
     */
    public void init() {
        L.i(TAG, "FloatPopupManager initialized successfully");
    }

    /**
     * Check if popup window is showing
     */
    private boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     *  Notify plugin that float window state changed
     */
    private void notifyFloatWindowState(Activity activity, boolean isShowing) {
        try {
            // Passes the visibility as the string "true" or "false" to notifyFloatWindowState on
            // the named plugin class. Any exception is caught and logged, so show and hide still
            // complete.
            Shadow.callMethod(activity, "com.tencent.estv.broadcasting.gamenotify.GameNotifyUtil",
                "notifyFloatWindowState", String.valueOf(isShowing), null);
            L.i(TAG, "Notified plugin: float window state changed via Shadow.callMethod, isShowing=" + isShowing);
        } catch (Exception e) {
            L.e(TAG, "Failed to notify float window state");
        }
    }


    /**
     * Release all resources
     */
    public void release() {
        try {
            // The bridge is released even when no window was ever created.
            IPluginViewBridge pluginViewBridge = PluginDataHolder.getInstance().pluginViewBridge;
            if (pluginViewBridge != null) {
                pluginViewBridge.release();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                // Unlike a hide, this drops the window reference, so the next show builds a new
                // window and asks the bridge for a fresh float view.
                popupWindow = null;
                PluginDataHolder.getInstance().hostDecorView = null;

                // Notify plugin that float window is released (hidden)
                notifyFloatWindowState(null, false);
            }
            L.i(TAG, "Float window resources released");
        } catch (Exception e) {
            L.e(TAG, "Failed to release float window resources");
        }
    }

    /**
     * Setup drag functionality for the popup window
     */
    private void setupDrag(final PopupWindow popupWindow, final View contentView, final Activity activity) {
        // Screen size and status bar height are read once, when the window is created, and
        // captured by the listener below.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        final int statusBarHeight = getStatusBarHeight(activity);

        // Try to get drag handle ID, fallback to contentView if not found
        int dragHandleId = getDragHandleId(contentView);
        // When findViewById returns null, the whole content view receives the drag listener.
        View dragView = contentView.findViewById(dragHandleId);
        if (dragView == null) {
            dragView = contentView;
        }

        dragView.setOnTouchListener(new View.OnTouchListener() {
            private static final int TOUCH_SLOP = 10; // pixels, threshold to distinguish tap from drag
            // These hold the popup's screen origin and the raw finger position at ACTION_DOWN.
            // Each MOVE measures its offset from these values, not from the previous event, so
            // rounding errors do not build up.
            private int initialX = 0;
            private int initialY = 0;
            private float initialTouchX = 0;
            private float initialTouchY = 0;
            private boolean isDragging = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Record initial touch point
                        int[] location = new int[2];
                        // The window origin is taken from the content view's current screen
                        // location, so a drag starts from where the popup actually is.
                        contentView.getLocationOnScreen(location);
                        initialX = location[0];
                        initialY = location[1];
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        isDragging = false;
                        // Consuming DOWN makes this listener receive the rest of the gesture.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float offsetX = event.getRawX() - initialTouchX;
                        float offsetY = event.getRawY() - initialTouchY;

                        // Check if movement exceeds touch slop threshold
                        if (!isDragging && (Math.abs(offsetX) > TOUCH_SLOP || Math.abs(offsetY) > TOUCH_SLOP)) {
                            // Once set, dragging stays on until UP or CANCEL, even if the finger
                            // moves back within the slop. For example, a move of 8 px right and 4
                            // px down stays a tap, while 12 px right starts a drag.
                            isDragging = true;
                        }

                        if (isDragging) {
                            // Calculate new position
                            int newX = initialX + (int) offsetX;
                            int newY = initialY + (int) offsetY;

                            // Get popup window dimensions, falling back to the window's if the view is not measured
                            final int popupWidth = contentView.getWidth();
                            final int popupHeight = contentView.getHeight();
                            int actualWidth = popupWidth;
                            int actualHeight = popupHeight;
                            // A size of 0 means the view has not been laid out yet, so the
                            // window's own size is used instead. If that is still not positive, as
                            // with the WRAP_CONTENT value, the right and bottom limits below are
                            // skipped.
                            if (actualWidth <= 0 || actualHeight <= 0) {
                                actualWidth = popupWindow.getWidth();
                                actualHeight = popupWindow.getHeight();
                            }

                            // Constrain to screen bounds
                            if (newX < 0) {
                                newX = 0;
                            }
                            // For example, with screen width 1080, popup width 200 and newX 950,
                            // the sum 1150 exceeds 1080, so newX becomes 880 and the right edge
                            // meets the screen edge.
                            if (actualWidth > 0 && newX + actualWidth > screenWidth) {
                                newX = screenWidth - actualWidth;
                            }
                            // The top limit is the status bar height, while the bottom limit uses
                            // the full screen height.
                            if (newY < statusBarHeight) {
                                newY = statusBarHeight;
                            }
                            if (actualHeight > 0 && newY + actualHeight > screenHeight) {
                                newY = screenHeight - actualHeight;
                            }

                            // Update popup window position
                            popupWindow.update(newX, newY, -1, -1);
                        }
                        return isDragging; // Return false if it's just a tap

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The flag is cleared before returning, so the next gesture starts as a
                        // tap.
                        boolean wasDragging = isDragging;
                        isDragging = false;
                        return wasDragging; // Return true only if it was a drag gesture
                }
                // Other actions, such as extra pointers going down, are not consumed.
                return false;
            }
        });
    }

    /**
     * Show the float window
     */
    private void showFloatWindow(final Activity activity) {
        if (activity == null) {
            L.e(TAG, "Activity is null, cannot show float window");
            return;
        }

        // Creation and showing are posted to the activity's UI thread, so callers may invoke this
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create window if not exists
                    if (popupWindow == null) {
                        createPopupWindow(activity);
                    }

                    // Show window
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        // Anchor to decorView at the default position
                        PluginDataHolder.getInstance().hostDecorView = activity.getWindow().getDecorView();
                        // With NO_GRAVITY, these pixel values place the popup's top-left corner
                        // relative to the top-left of the decor view's window.
                        int xPx = dp2px(activity, DEFAULT_X_DP);
                        int yPx = dp2px(activity, DEFAULT_Y_DP);
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, xPx, yPx);
                        L.i(TAG, "Float window shown successfully");
                        notifyFloatWindowState(activity, true);
                    } else {
                        L.w(TAG, "Float window is already showing");
                    }
                } catch (Exception e) {
                    L.e(TAG, "Failed to show float window");
                }
            }
        });
    }

    /**
     *  Hide broadcasting float window (triggered by plugin)
     */
    public void hideBroadcastingFloat(Activity activity) {
        // Posts a hide only while a window is showing. This check runs on the calling thread,
        // before the posted work.
        if (isShowing()) {
            hideFloatWindow(activity);
        }
        L.i(TAG, "Hiding broadcasting float window");
    }

    /**
     *  Show broadcasting float window (triggered by plugin)
     */
    public void showBroadcastingFloat(Activity activity) {
        showFloatWindow(activity);
        L.i(TAG, "Showing broadcasting float window");
    }

    /**
     * PopupWindow subclass used for the float window
     */
    private static class FloatPopupWindow extends PopupWindow {
        public FloatPopupWindow(Context context) {
            super(context);
        }
    }



}
