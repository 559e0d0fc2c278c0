/*
 * Calls to prepare float data, build a floating View for a parent, and release it.
 */
package com.tencent.estvbc.shadow.common;

import android.view.View;
import android.view.ViewGroup;

public interface IPluginViewBridge {
    void initFloatData();
    View getFloatView(ViewGroup root);
    void release();
}
