package pl.jaldevan.app2app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "";
  public static final String BUILD_TYPE = "debug";
}
