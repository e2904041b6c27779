package com.midazo.fhyxsdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.midazo.fhyxsdk";
  public static final String BUILD_TYPE = "release";
}
