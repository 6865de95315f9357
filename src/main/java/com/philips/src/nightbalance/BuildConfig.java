package com.philips.src.nightbalance;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.philips.src.nightbalance";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final int LOGGING_LEVEL = 0;
   public static final String REF = "1142207";
   public static final String UDI = "20210929";
   public static final int VERSION_CODE = 338;
   public static final String VERSION_NAME = "1.387";
}
