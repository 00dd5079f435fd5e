package com.elravo.yukongolddemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elravo.yukongolddemo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.79";
  public static final int VERSION_CODE = 279;
}
