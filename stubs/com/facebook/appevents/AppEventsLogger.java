/*
 * Stand-in for Facebook's app-events logger (com.facebook.appevents.AppEventsLogger): it sends nothing and records
 * each purchase it is given (standin.Engine prints it as one line and keeps it).
 */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

import standin.Engine;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Engine.record("facebook", "AppEventsLogger.logPurchase", amount, currency.getCurrencyCode());
    }
}
