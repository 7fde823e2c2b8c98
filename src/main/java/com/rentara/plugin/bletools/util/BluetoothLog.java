/*
 * Wraps android.util.Log so every message carries one fixed tag, and adds Throwable variants that
 * render a whole exception chain as text before logging it at error or warning level.
 */
package com.rentara.plugin.bletools.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BluetoothLog {
    private static final String LOG_TAG = "miio-bluetooth";

    public static void i(String info) {
        Log.i(LOG_TAG,info);
    }

    public static void e(String info) {
        Log.e(LOG_TAG,info);
    }

    public static void v(String info) {
        Log.v(LOG_TAG,info);
    }

    public static void d(String info) {
        Log.d(LOG_TAG,info);
    }

    public static void w(String info) {
        Log.w(LOG_TAG,info);
    }
    public static void e(Throwable t) {
        e(getThrowableString(t));
    }
    public static void w(Throwable t) {
        w(getThrowableString(t));
    }
    private static String getThrowableString(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable throwable  = t;
        // Each throwable in the cause chain is printed in turn, outermost first, into the same
        // buffer; a null t gives an empty string.
        while (throwable != null ) {
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }
        String str = writer.toString();
        printWriter.close();
        return str;
    }
}
