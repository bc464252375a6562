package com.tordarel.app;

public final class BuildConfig {
  public static final boolean DEBUG_ENABLED = false;
  public static final String buildCode = "15801";
  public static final String encodedKeyA = "PLACEHOLDER_KEY_A";
  public static final String encodedKeyB = "PLACEHOLDER_KEY_B";
  public static final String encodedKeyC = "PLACEHOLDER_KEY_C";
  public static final String BUILD_TYPE = "release";
  public static final String APP_URL_KEY = "include.app.url";
  public static final String APP_PACKAGE = "com.tordarel.xiaoxx";
  public static final String DEFAULT_SUFFIX = "";
  public static final int DEFAULT_LIMIT = 1000;
  public static final String VERSION_NAME = "1.0.0";
}
