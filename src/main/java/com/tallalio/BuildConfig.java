package com.tallalio;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
