/*
 * Singleton that sends messages to android.util.Log under a fixed or given tag, filtered by a
 * level that starts at Debug and changes through setLogLevel. Each method prints only when the
 * current level is listed among its cases. The cases fall through into a shared default break, so
 * listing a level as a case is what turns printing on for that level. For example, at Info the
 * info, warn and error methods print, while debug and verbose stay silent. The Throwable overloads
 * log the exception's localized message together with its stack trace.
 */
package com.kakao.api;

import android.util.Log;

public class Logger {
    public static final String TAG = "kakao-android-sdk";

    private static Logger instance;
    private KakaoApiClient.LogLevel logLevel;

    private Logger() {
        logLevel = KakaoApiClient.LogLevel.Debug;
    }

    /**
     * Created lazily on first use, and the second null check under the class lock stops two
     * threads from each creating an instance.
     */
    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null)
                    instance = new Logger();
            }
        }
        return instance;
    }

    /**
     * Package-private, so the level can only be changed from inside this package.
     */
    void setLogLevel(KakaoApiClient.LogLevel level) {
        logLevel = level;
    }


    public void verbose(String text) {
        verbose(TAG, text);
    }

    /**
     * Prints only at Verbose. Any level not listed falls to default and prints nothing.
     */
    public void verbose(String tag, String text) {
        switch (logLevel) {
            case Verbose:
                Log.v(tag, text);
            default:
                break;
        }
    }

    public void verbose(String tag, Throwable e) {
        switch (logLevel) {
            case Verbose:
                Log.v(tag, e.getLocalizedMessage(), e);
            default:
                break;
        }
    }

    public void verbose(Throwable e) {
        verbose(TAG, e);
    }

    public void debug(String text) {
        debug(TAG, text);
    }

    public void debug(String tag, String text) {
        switch (logLevel) {
            case Verbose:
            case Debug:
                Log.d(tag, text);
            default:
                break;
        }
    }

    public void debug(String tag, Throwable e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
                Log.d(tag, e.getLocalizedMessage(), e);
            default:
                break;
        }
    }

    public void debug(Throwable e) {
        debug(TAG, e);
    }

    public void info(String text) {
        info(TAG, text);
    }

    public void info(String tag, String text) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                Log.i(tag, text);
            default:
                break;
        }
    }

    public void info(String tag, Throwable e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                Log.i(tag, e.getLocalizedMessage(), e);
            default:
                break;
        }
    }

    public void info(Throwable e) {
        info(TAG, e);
    }

    public void warn(String text) {
        warn(TAG, text);
    }

    public void warn(String tag, String text) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
                Log.w(tag, text);
            default:
                break;
        }
    }

    public void warn(String tag, Throwable e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
                Log.w(tag, e.getLocalizedMessage(), e);
            default:
                break;
        }
    }

    public void warn(Throwable e) {
        warn(TAG, e);
    }

    public void error(String text) {
        error(TAG, text);
    }

    /**
     * Error is listed in every method's case list, so at any of the five levels error output is
     * printed.
     */
    public void error(String tag, String text) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                Log.e(tag, text);
            default:
                break;
        }
    }

    public void error(String tag, Throwable e) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                Log.e(tag, e.getLocalizedMessage(), e);
            default:
                break;
        }
    }

    public void error(Throwable e) {
        error(TAG, e);
    }
}
