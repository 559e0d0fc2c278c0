package com.google.android.vending.licensing;

/**
 * Stand-in for the app-store licence check's callback: the licence server is outside this project.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);
}
