package com.taldetra.servidor;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
