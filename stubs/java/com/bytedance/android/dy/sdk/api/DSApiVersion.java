package com.bytedance.android.dy.sdk.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the live-broadcast runtime (outside this project): the API level a class was
 * written for.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DSApiVersion {
    int value();
}
