package com.test.a7fon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "samsung.pelvaFen";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 303;
  public static final String VERSION_NAME = "5.5.9";
}
