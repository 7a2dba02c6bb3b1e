/*
 * Stand-in for the IGAWorks analytics SDK's common entry (com.igaworks.IgawCommon): records what it is given.
 */
package com.igaworks;

import android.content.Context;

import standin.Engine;

public class IgawCommon {
    public static void setUserId(Context context, String userId) {
        Engine.record("igaworks", "IgawCommon.setUserId", userId);
    }
}
