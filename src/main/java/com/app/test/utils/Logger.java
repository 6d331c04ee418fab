/*
 * Routes debug, info, warning, verbose and error calls to android.util.Log, gated by two constant
 * flags. ENABLE_LOGGING covers every level except error, which ENABLE_ERROR_LOGGING controls on
 * its own. With both set to false as shown, every method does nothing, though callers still build
 * their message strings before each call.
 */
package com.app.test.utils;

/**
 * Centralized logging utility with global ON/OFF control
 * Usage: Change ENABLE_LOGGING and ENABLE_ERROR_LOGGING to true/false to control app logs
 */
public class Logger {
    
    // ====== GLOBAL TOGGLES ======
    // Set to true to enable debug, info, warning and verbose logs
    private static final boolean ENABLE_LOGGING = false;
    // Set to true to enable error logs
    private static final boolean ENABLE_ERROR_LOGGING = false;
    
    /**
     * Each overload mirrors the matching android.util.Log method, and the Throwable variants pass
     * the exception along so its stack trace is printed with the message.
     */
    public static void d(String tag, String message) {
        if (ENABLE_LOGGING) {
            android.util.Log.d(tag, message);
        }
    }
    
    public static void d(String tag, String message, Throwable throwable) {
        if (ENABLE_LOGGING) {
            android.util.Log.d(tag, message, throwable);
        }
    }
    
    public static void i(String tag, String message) {
        if (ENABLE_LOGGING) {
            android.util.Log.i(tag, message);
        }
    }
    
    public static void i(String tag, String message, Throwable throwable) {
        if (ENABLE_LOGGING) {
            android.util.Log.i(tag, message, throwable);
        }
    }
    
    public static void w(String tag, String message) {
        if (ENABLE_LOGGING) {
            android.util.Log.w(tag, message);
        }
    }
    
    public static void w(String tag, String message, Throwable throwable) {
        if (ENABLE_LOGGING) {
            android.util.Log.w(tag, message, throwable);
        }
    }
    
    /**
     * Error logging has its own switch, so failures can be recorded while debug output stays off.
     */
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
    
    public static void v(String tag, String message) {
        if (ENABLE_LOGGING) {
            android.util.Log.v(tag, message);
        }
    }
    
    public static void v(String tag, String message, Throwable throwable) {
        if (ENABLE_LOGGING) {
            android.util.Log.v(tag, message, throwable);
        }
    }
}
