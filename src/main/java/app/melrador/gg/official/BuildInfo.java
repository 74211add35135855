/*
 * Holds compile-time constants for this release build: application ID, build type, debug flag, and
 * version code and name.
 */
package app.melrador.gg.official;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.melrador.gg.official";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.0.0";
}
