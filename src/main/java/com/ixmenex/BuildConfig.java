package com.ixmenex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixmenex.ncat.wms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nCat";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "3.87";
  public static final String CD_COMPANY = "NCAT";
  public static final String TP_DEVICE = "MOBILE";
  public static final boolean QA = false;
  public static final boolean useGoogleService = false;
  public static final String SERVER_USSOFT_URL = "http://wms.example/";
  public static final String TP_APP = "WMS";
  public static final String TP_APP_DUTYFREESHOP = "DUTYFREESHOP";
  public static final String TP_APP_FACTORY = "FACT";
  public static final String TP_APP_LABEL = "LABEL";
  public static final String TP_APP_SHOP = "SHOP";
  public static final String TP_APP_WMS = "WMS";
}
