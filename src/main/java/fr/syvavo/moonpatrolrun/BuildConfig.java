package fr.syvavo.moonpatrolrun;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.syvavo.moonpatrolrun";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 102005;
  public static final String VERSION_NAME = "1.2.5";
}
