/*
 * ILifeCycle implementation that forwards every event to one static native method and identifies
 * the event only by its method name. All arguments are dropped: bundles, intents, request codes
 * and permission results. The native side therefore learns that an event happened but receives
 * none of its data.
 */
package com.syrotro.gcloud.msdk.pixui.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;

/**
 * Hands each lifecycle event, by name, to the native core.
 */
public class LifeCycleNative implements ILifeCycle {

    /**
     * The strings sent are exactly the interface method names, so renaming one here changes what
     * the native side receives and must match.
     */
    private static native void nativeOnLifeCycle(String method);

    @Override
    public void onCreate(Bundle bundle) {
        nativeOnLifeCycle("onCreate");
    }

    @Override
    public void onStart() {
        nativeOnLifeCycle("onStart");
    }

    @Override
    public void onResume() {
        nativeOnLifeCycle("onResume");
    }

    @Override
    public void onPause() {
        nativeOnLifeCycle("onPause");
    }

    @Override
    public void onStop() {
        nativeOnLifeCycle("onStop");
    }

    @Override
    public void onDestroy() {
        nativeOnLifeCycle("onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        nativeOnLifeCycle("onSaveInstanceState");
    }

    @Override
    public void onNewIntent(Intent intent) {
        nativeOnLifeCycle("onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        nativeOnLifeCycle("onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        nativeOnLifeCycle("onRequestPermissionsResult");
    }
}
