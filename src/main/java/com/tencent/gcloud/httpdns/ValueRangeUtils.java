/*
 * Maps a stack value through the native SafeJni.getNetworkStack and keeps it within 0 to 3, the
 * range isValidStack accepts.
 */
package com.tencent.gcloud.httpdns;

public final class ValueRangeUtils {
    /**
     * Any native result other than 1, 2 or 3 becomes 0, so the returned value always passes
     * isValidStack.
     */
    public static int normalizeStack(int stack) {
        int intStack = SafeJni.getNetworkStack(stack);
        if (intStack == 1 || intStack == 2 || intStack == 3) {
            //ok
        } else {
            intStack = 0;
        }
        return intStack;
    }

    public static boolean isValidStack(int stack) {
        return stack >= 0 && stack <= 3;
    }
}
