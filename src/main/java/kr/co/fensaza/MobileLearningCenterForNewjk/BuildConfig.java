package kr.co.fensaza.MobileLearningCenterForNewjk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "kr.co.fensaza.MobileLearningCenterForNewjk";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String VERSION_NAME = "1.0.52";
  // Field from default config.
  public static final int VERSION_CODE = 21000053;
}
