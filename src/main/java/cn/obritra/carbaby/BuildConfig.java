package cn.obritra.carbaby;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
