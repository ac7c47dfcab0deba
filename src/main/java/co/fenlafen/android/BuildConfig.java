package co.fenlafen.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fcwiltz.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fcwiltz";
  public static final int VERSION_CODE = 1132;
  public static final String VERSION_NAME = "1.2.0";
}
