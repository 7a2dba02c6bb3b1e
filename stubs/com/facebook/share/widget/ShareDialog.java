/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): no dialog opens; each post
 * is printed and kept in calls, one line each.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareDialog {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        String line = "show " + content;
        System.out.println("ShareDialog " + line);
        calls.add(line);
    }
}
