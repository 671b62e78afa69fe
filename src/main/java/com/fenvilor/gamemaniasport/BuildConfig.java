package com.fenvilor.gamemaniasport;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.games.slotsng";
  public static final String BUILD_TYPE = "slotsngRelease";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.3";
  public static final String URL_PARAM = "isweb=false";
  public static final String MAIN_DIRECTORY = "slotsng";
  public static final String UPDATE_APK_FILE_NAME = "autoupdate.apk";
  public static final String JAVA_TO_JS = "GAME";
  public static final String PATCH_URL = "https://static.gamesite.example/gameRelease/appUpdate/";
  public static final String APK_UPDATE_URL = "https://static.gamesite.example/gameRelease/apk/version.xml";
  public static final String BASE_API_URL = "https://api.gamesite.example/main/";
  public static final boolean IS_LANDSCAPE = true;
  public static final boolean IS_FULL = true;
  public static final String LANGUAGE = "en";
  public static final boolean PLATFORM_UPDATE = false;
  public static final boolean IS_INTO_LEVEL = true;
}
