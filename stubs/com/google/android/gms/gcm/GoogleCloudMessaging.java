/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), the push service: register
 * answers a registration token made from the sender ids and the app's package; each call is recorded
 * (standin.Engine, "gcm GoogleCloudMessaging.register IDS").
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

import standin.Engine;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        Engine.record("gcm", "GoogleCloudMessaging.register", String.join(",", senderIds));
        return "gcm-" + context.getPackageName() + "-" + String.join(",", senderIds);
    }
}
