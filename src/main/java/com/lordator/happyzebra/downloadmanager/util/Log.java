/*
 * Routes every logging call through one static on/off switch before it reaches android.util.Log.
 * While the switch is off, each method returns 0 and never calls the platform logger. Overloads
 * without a tag use the shared default tag, and overloads with a tag pass it through unchanged.
 * The switch is static, process-wide state, so one setEnabled(true) call turns logging on for
 * every caller.
 */
package com.lordator.happyzebra.downloadmanager.util;

/**
 * Logging helper class.
 */
public final class Log {
    /**
     * Default tag for every overload that takes no tag argument; nothing in this class reassigns
     * it.
     */
    private static String sTag = "DownloadManager";
    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean sEnabled = false;

    /**
     * Private constructor, since the class only exposes static methods.
     */
    private Log() {

    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Returns true if logging is enabled. Please use this method to check
     * whether logging is enabled or not, in case you need to use any extra
     * calculation to determine what to log
     */
    public static boolean isLoggingEnabled() {
        // Reads the same flag as isEnabled, so callers can skip building an expensive message
        // before calling any method below.
        return sEnabled;
    }

    public static int v(String msg) {
        // When disabled, the conditional returns 0 and never evaluates the platform call; when
        // enabled, it returns whatever android.util.Log.v returns.
        return sEnabled ? android.util.Log.v(sTag, msg) : 0;
    }

    public static int v(String tag, String msg) {
        return sEnabled ? android.util.Log.v(tag, msg) : 0;
    }

    public static int v(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.v(sTag, msg, tr) : 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return sEnabled ? android.util.Log.v(tag, msg, tr) : 0;
    }

    public static int d(String msg) {
        return sEnabled ? android.util.Log.d(sTag, msg) : 0;
    }

    public static int d(String tag, String msg) {
        return sEnabled ? android.util.Log.d(tag, msg) : 0;
    }

    public static int d(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.d(sTag, msg, tr) : 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sEnabled ? android.util.Log.d(tag, msg, tr) : 0;
    }

    public static int i(String msg) {
        return sEnabled ? android.util.Log.i(sTag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return sEnabled ? android.util.Log.i(tag, msg) : 0;
    }

    public static int i(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.i(sTag, msg, tr) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sEnabled ? android.util.Log.i(tag, msg, tr) : 0;
    }

    public static int w(String msg) {
        return sEnabled ? android.util.Log.w(sTag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return sEnabled ? android.util.Log.w(tag, msg) : 0;
    }

    public static int w(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.w(sTag, msg, tr) : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sEnabled ? android.util.Log.w(tag, msg, tr) : 0;
    }

    public static int e(String msg) {
        return sEnabled ? android.util.Log.e(sTag, msg) : 0;
    }

    public static int e(String tag, String msg) {
        return sEnabled ? android.util.Log.e(tag, msg) : 0;
    }

    public static int e(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.e(sTag, msg, tr) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sEnabled ? android.util.Log.e(tag, msg, tr) : 0;
    }

    /**
     * Formats msg with args and logs it at verbose level under the fixed tag "test", not the
     * default tag. Only the chosen branch of the conditional runs, so String.format is skipped
     * entirely while logging is off. For example, t("%d of %d", 3, 10) logs "3 of 10".
     */
    public static int t(String msg, Object... args) {
        return sEnabled ? android.util.Log.v("test", String.format(msg, args)) : 0;
    }
}
