/*
 * Stand-in for the Facebook SDK's log-in manager (com.facebook.login.LoginManager): no log-in screen opens; each
 * request is recorded (standin.Engine, "facebook LoginManager.NAME ARGS").
 */
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

import standin.Engine;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Engine.record("facebook", "LoginManager.logInWithReadPermissions", permissions);
    }
}
