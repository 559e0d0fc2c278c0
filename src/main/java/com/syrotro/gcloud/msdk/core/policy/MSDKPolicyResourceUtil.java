/*
 * Resolves a layout id by name in the app's own package; getIdentifier returns 0 when no such
 * layout exists.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Looks resources up by name, so the policy screen needs no R class of its own.
 */
public class MSDKPolicyResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
