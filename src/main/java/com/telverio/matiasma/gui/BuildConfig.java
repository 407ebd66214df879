package com.telverio.matiasma.gui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telverio.matiasma.telverio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "1.5.9";
}
