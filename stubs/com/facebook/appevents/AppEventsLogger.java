/*
 * Stand-in for Facebook's app-events logger (com.facebook.appevents.AppEventsLogger): it sends nothing; each purchase
 * it is given is printed as one line and kept in order in "logged".
 */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        String line = "AppEventsLogger.logPurchase " + amount + " " + currency.getCurrencyCode();
        System.out.println(line);
        logged.add(line);
    }
}
