package com.bratevia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bratevia";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.4";
  public static final int VERSION_CODE = 96;
  public static final boolean DEVMODE = false;
}
