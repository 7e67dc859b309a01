package com.bw.acrophone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.fenvero.acrophone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acro";
  public static final int VERSION_CODE = 600;
  public static final String VERSION_NAME = "06.00.00";
  // Fields from build type: release
  public static final long BUILD_TIMESTAMP = 1530865411536L;
}
