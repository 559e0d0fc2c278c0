/*
 * Callbacks that mirror the Activity lifecycle and result methods, so an activity can forward each
 * event to a module implementing this interface.
 */
package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

/**
 * A module that follows the game activity's lifecycle.
 */
public interface ILifeCycle {
    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
