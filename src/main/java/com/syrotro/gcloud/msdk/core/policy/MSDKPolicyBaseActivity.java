/*
 * Base activity for the policy flow. onCreate collects the permissions the manifest requests that
 * are still ungranted, and a subclass chooses which to ask for through requestPermissions. Once
 * the user answers, or at once if the array is empty, navigateTargetActivity starts the activity
 * named in this activity's meta-data. It then finishes this one.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the policy screens. The activity to open after the policy is named by the
 * MSDKPolicyTargetActivity meta-data of this activity in the manifest.
 */
public class MSDKPolicyBaseActivity extends Activity {
    public static final String META_TARGET_ACTIVITY = "MSDKPolicyTargetActivity";
    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /** The runtime permissions that the manifest asks for and that are not granted yet. */
    protected List<String> requiredPermissions = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, which leaves the list
            // empty.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Install-time permissions are granted already, so what is left is asked at run time.
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        requiredPermissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged, and the list keeps whatever it collected before the
            // failure.
            MSDKPolicyLog.e(e.toString());
        }
    }

    protected void requestPermissions(String[] permissions) {
        // An empty array skips the system dialog and goes straight on.
        if (permissions.length == 0) {
            navigateTargetActivity();
            return;
        }
        // Hands off to Activity.requestPermissions; the answer arrives in
        // onRequestPermissionsResult with this request code.
        requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on whatever was granted or denied; grantResults are never inspected.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            navigateTargetActivity();
        }
    }

    protected void navigateTargetActivity() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives null, which is logged instead of starting
            // anything.
            String target = info.metaData == null ? null : info.metaData.getString(META_TARGET_ACTIVITY);
            if (target != null) {
                // setClassName with this context resolves the class name inside this app's own
                // package.
                startActivity(new Intent().setClassName(this, target));
            } else {
                MSDKPolicyLog.e("no " + META_TARGET_ACTIVITY + " in the manifest");
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        }
        // Runs on every path, so this screen closes even when no target was started.
        finish();
    }
}
