package com.zenvidex.mame4droid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tkkn.ps.one.ps.two.psp.psx.emulator";
  public static final String BUILD_TYPE = "release";
  public static final String GAMEID ="";
  public static final String VERSION_NAME = "1";
  public static final int VERSION_CODE = 1;

}
