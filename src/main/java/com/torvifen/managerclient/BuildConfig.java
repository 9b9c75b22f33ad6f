package com.torvifen.managerclient;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
