package com.landetix.itvandroidsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.landetix.itvandroidsdk";
  public static final String APP_ID = "tm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tm";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.9.1.6-tm";
}
