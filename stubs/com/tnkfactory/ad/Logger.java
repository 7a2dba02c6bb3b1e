/*
 * Stand-in for the Tnk ad SDK's logger (com.tnkfactory.ad.Logger): debug lines go to the Android log.
 */
package com.tnkfactory.ad;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String msg) {
        Log.d("tnkad", msg);
    }
}
