package com.tencent.tga.commonmethod;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.tga.commonmethod";
  public static final String BUILD_TYPE = "debug";
}
