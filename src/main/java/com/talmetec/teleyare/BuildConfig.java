package com.talmetec.teleyare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.kanoon.app.social";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kanoon";
  public static final int VERSION_CODE = 370007;
  public static final String VERSION_NAME = "3.7.7";
}
