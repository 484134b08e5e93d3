package com.sytatro.pos;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytatro.pos";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.10";
  public static final String LICENSE_API_BASE_URL = "https://licenses.pos-vendor.example/";
}
