package cn.dorritra.app.bluetoothprint;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.skycut.cutter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "main_app";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "2.1.5";
}
