package com.zenrodor.smartatiot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrodor.smartatiot";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v1.7.1";
  public static final int VERSION_CODE = 26;
}
