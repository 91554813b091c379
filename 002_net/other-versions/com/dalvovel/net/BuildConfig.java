package com.dalvovel.net;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvovel.net";
  public static final String BUILD_TYPE = "release";
  public static final String OS = "android";
  public static final String SDK_VERSION = "4.4.5";
  public static final String SDK_VERSION_CODE = "6";
  public static final String MFTC_URL = "https://mftc.example";
  public static final String TRACKER_URL = "https://tracker.example";
}
