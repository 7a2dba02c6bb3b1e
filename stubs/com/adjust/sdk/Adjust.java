/*
 * Stand-in for the Adjust attribution SDK's entry point (com.adjust.sdk.Adjust): nothing is sent anywhere; each call
 * is printed and kept in calls, one line each.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    private static void record(String line) {
        System.out.println("Adjust " + line);
        calls.add(line);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        record("addSessionCallbackParameter " + key + " " + value);
    }

    public static void trackEvent(AdjustEvent event) {
        record("trackEvent " + event);
    }
}
