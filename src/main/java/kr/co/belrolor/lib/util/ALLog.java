/*
 * Debug logging wrapper: each method does nothing unless the static DEBUG flag is true, and all
 * output goes under the single DEBUG_TAG with the caller's class name as a prefix. The variants
 * named with an m suffix also add the calling method's name, read from a fresh stack trace.
 */
package kr.co.belrolor.lib.util;

import android.util.Log;

public class ALLog {
    public static String DEBUG_TAG = "[bookmonster]";

    public static boolean DEBUG = false;

    public static void em(Object c) {
        if (DEBUG) {
            // Index 0 of the new Exception's stack trace is em itself, so index 1 is its caller;
            // for example, Foo.bar calling em(this) logs "<< Foo> bar".
            e(c.getClass().getSimpleName(), new Exception().getStackTrace()[1].getMethodName());
        }
    }

    public static void em(Object c, String log) {
        if (DEBUG) {
            e(c.getClass().getSimpleName(), new Exception().getStackTrace()[1].getMethodName() + "=>" + log);
        }
    }

    public static void dm(Object c, String log) {
        if (DEBUG) {
            d(c.getClass().getSimpleName(), new Exception().getStackTrace()[1].getMethodName() + "=>" + log);
        }
    }

    public static void e(String c, String log) {
        if (DEBUG) {
            Log.e(DEBUG_TAG, "<< " + c + "> " + log);
        }
    }

    public static void d(String c, String log) {
        if (DEBUG) {
            Log.d(DEBUG_TAG, "<< " + c + "> " + log);
        }
    }

    public static void v(String c, String log) {
        if (DEBUG) {
            Log.v(DEBUG_TAG, "<< " + c + "> " + log);
        }
    }

    public static void w(String c, String log) {
        if (DEBUG) {
            Log.w(DEBUG_TAG, "<< " + c + "> " + log);
        }
    }

    public static void i(String c, String log) {
        if (DEBUG) {
            Log.i(DEBUG_TAG, "<< " + c + "> " + log);
        }
    }

    public static void im(Object c, String log) {
        if (DEBUG) {
            i(c.getClass().getSimpleName(), new Exception().getStackTrace()[1].getMethodName() + "=>" + log);
        }
    }

    public static void rm(Object c, String log) {
        if (DEBUG) {
            v(c.getClass().getSimpleName(), new Exception().getStackTrace()[1].getMethodName() + "=>" + log);
        }
    }

    /**
     * Splits s into chunks of 2048 characters; for example, 5000 characters are logged as three
     * lines of 2048, 2048 and 904 characters.
     */
    public static void longMessage(String tag, String s) {
        if (DEBUG) {
            for (int i = 0; i < s.length(); i += 2048) {
                Log.d(DEBUG_TAG, s.substring(i, Math.min(s.length(), i + 2048)));
            }
        }
    }
}
