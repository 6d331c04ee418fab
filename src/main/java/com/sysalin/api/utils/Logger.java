package com.sysalin.api.utils;

/**
 * Logging of the stream providers, switched off like the app's own Logger: set ENABLE_LOGGING or
 * ENABLE_ERROR_LOGGING to true to see it in logcat.
 */
public class Logger {
    private static final boolean ENABLE_LOGGING = false;
    private static final boolean ENABLE_ERROR_LOGGING = false;

    public static void d(String tag, String message) {
        if (ENABLE_LOGGING) {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (ENABLE_ERROR_LOGGING) {
            android.util.Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (ENABLE_ERROR_LOGGING) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
