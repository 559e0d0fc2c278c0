/*
 * Holds the key prefix, taken from the build's PRODUCT_NAME constant at compile time.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.BuildConfig;

public class ConfigKeys {
    public static final String keyPrefix = BuildConfig.PRODUCT_NAME;
}
