/*
 * Stand-in for the Adjust attribution SDK's entry point (com.adjust.sdk.Adjust): nothing is sent anywhere; each call
 * is recorded (standin.Engine, "adjust Adjust.NAME ARGS").
 */
package com.adjust.sdk;

import standin.Engine;

public final class Adjust {
    private Adjust() {
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Engine.record("adjust", "Adjust.addSessionCallbackParameter", key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        Engine.record("adjust", "Adjust.trackEvent", event);
    }
}
