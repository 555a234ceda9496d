package com.cmic.contactmanager;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
