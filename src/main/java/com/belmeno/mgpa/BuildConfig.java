package com.belmeno.mgpa;

public final class BuildConfig {
    public static final boolean COMMON = true;
    public static final boolean DEBUG = false;
    public static final boolean FULL_INTERNATIONAL = false;
    public static final boolean INTERNATIONAL = false;
    public static final boolean OUTSIDE_COMPANY = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.belmeno.mgpa";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "common";
    public static final int VERSION_CODE = 4103;
    public static final String VERSION_NAME = "4.1.0.3";
    public static final String PRODUCT_NAME = "tgpa";
}
