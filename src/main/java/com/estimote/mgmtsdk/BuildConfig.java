package com.estimote.mgmtsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.estimote.mgmtsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.9";
  public static final boolean ENABLE_LOG_BULK_UPDATER = true;
}
