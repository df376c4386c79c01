package com.nordemex.baby;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nordemex.babyschool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "school";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.4.3";
  public static final int Platform = 2;
}
