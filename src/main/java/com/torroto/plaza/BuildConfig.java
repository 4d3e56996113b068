package com.torroto.plaza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torroto.easyshop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nlFlavor";
  public static final int VERSION_CODE = 187;
  public static final String VERSION_NAME = "5.8.1";
  // Fields from build type: release
  public static final boolean DEBUGGABLE = false;
  public static final boolean LOGGABLE = false;
}
