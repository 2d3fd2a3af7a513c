package bradezo.learn.draw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bradezo.learn.draw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.0.0.26";
}
