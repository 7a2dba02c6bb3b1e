/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): no dialog opens; each post
 * is recorded (standin.Engine, "facebook ShareDialog.show CONTENT").
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import standin.Engine;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Engine.record("facebook", "ShareDialog.show", content);
    }
}
