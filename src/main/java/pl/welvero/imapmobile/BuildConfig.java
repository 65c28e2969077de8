package pl.welvero.imapmobile;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.welvero.imapmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Geoportal";
  public static final int VERSION_CODE = 198;
  public static final String VERSION_NAME = "3.6.7";
}
