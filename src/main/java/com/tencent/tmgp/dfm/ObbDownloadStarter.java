/*
 * Decides from one file's presence whether the expansion file still needs downloading, and if so
 * starts the given service. The expected name is built from the installed version code, so a new
 * version code means a new file is required.
 */
package com.tencent.tmgp.dfm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Starts the expansion-file download service when the app's main expansion file is missing.
 */
public class ObbDownloadStarter {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    /**
     * Looks for main.&lt;versionCode&gt;.&lt;package&gt;.obb in the app's OBB folder. When it is
     * missing, starts serviceClass with the alarm's intent handed on, and says so.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        // Throws NameNotFoundException if the package lookup fails; nothing is started then.
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        // Example: package com.a.b at version code 12 looks for main.12.com.a.b.obb.
        File obb = new File(getObbFolder(context), "main." + versionCode + "." + packageName + ".obb");
        if (obb.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent service = new Intent(context, serviceClass);
        if (intent != null) {
            // Copies only the caller's extras onto the service intent; the caller's component and
            // action are not carried over.
            service.putExtras(intent);
        }
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }

    /** The app's OBB folder on the shared storage: Android/obb/&lt;package&gt;. */
    public static File getObbFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }
}
