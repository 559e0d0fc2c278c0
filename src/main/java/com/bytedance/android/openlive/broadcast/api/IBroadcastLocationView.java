/*
 * A View to show, paired with a release call for when it is no longer needed.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.view.View;

public interface IBroadcastLocationView {
    View getView();

    void release();
}
