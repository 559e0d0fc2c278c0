/*
 * Screen angle with the plugin's numeric codes, PORTRAIT 1 and LANDSCAPE 2; the static value maps
 * null to 0.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public enum LiveAngle {
    PORTRAIT(1),
    LANDSCAPE(2);

    private final int value;

    LiveAngle(int value) {
        this.value = value;
    }

    /** The angle's number for the plugin; 0 for none, which leaves the choice to it. */
    public static int value(LiveAngle angle) {
        return angle == null ? 0 : angle.value;
    }
}
