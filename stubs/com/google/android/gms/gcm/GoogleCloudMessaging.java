/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), the push service: register
 * answers a registration token made from the sender ids and the app's package; each call is printed and kept in
 * calls, one line each.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleCloudMessaging {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String line = "register " + String.join(",", senderIds);
        System.out.println("GoogleCloudMessaging " + line);
        calls.add(line);
        return "gcm-" + context.getPackageName() + "-" + String.join(",", senderIds);
    }
}
