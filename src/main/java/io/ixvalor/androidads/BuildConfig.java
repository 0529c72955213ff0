package io.ixvalor.androidads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.ixvalor.androidads";
  public static final String BUILD_TYPE = "release";
}
