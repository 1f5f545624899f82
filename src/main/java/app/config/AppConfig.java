/*
 * Fixed build settings as public constants: debug flag, application id, build type and flavor.
 */
package app.config;

public final class AppConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.example.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
}
