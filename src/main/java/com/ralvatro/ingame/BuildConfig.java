package com.ralvatro.ingame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ingame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.5.23";
  public static final String SERVICE_URL = "https://api.service.example/";
  public static final String S3_URL = "http://s3.amazonaws.com/example-prod/";
}
