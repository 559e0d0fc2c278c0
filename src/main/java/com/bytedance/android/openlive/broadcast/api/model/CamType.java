/*
 * Camera choice with the plugin's numeric codes, FRONT 1 and BACK 2; the static value maps null to
 * 0.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public enum CamType {
    FRONT(1),
    BACK(2);

    private final int value;

    CamType(int value) {
        this.value = value;
    }

    /** The camera's number for the plugin; 0 for none, which leaves the choice to it. */
    public static int value(CamType camType) {
        return camType == null ? 0 : camType.value;
    }
}
