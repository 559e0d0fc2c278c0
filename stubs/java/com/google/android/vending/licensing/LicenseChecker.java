package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the app-store licence server's client. The licence server is outside this project,
 * so this stand-in always refuses.
 */
public class LicenseChecker {
    /** The one reason this stand-in gives for refusing. */
    private static final int REFUSED = 1;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // The real licensing client asks the licence service and answers through the callback
        // later, and may call allow; this stub ignores its Context and calls dontAllow at once on
        // the caller's thread.
        callback.dontAllow(REFUSED);
    }
}
