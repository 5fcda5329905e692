package com.lanvaria.jogamaisperformance474307;

public final class BuildConfig {
        public static final String APPLICATION_ID = "com.lanvaria.jogamaisperformance474307";
        public static final String BUILD_TYPE = "release";
        public static final boolean DEBUG = false;
        public static final String VERSION_NAME = "2.49.10";
        public static final int VERSION_CODE = 103396;
}
