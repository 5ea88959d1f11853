package norvolin.garrelin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "norvolin.garrelin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 436;
  public static final String VERSION_NAME = "43.6";
}
