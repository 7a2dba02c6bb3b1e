/*
 * Stand-in for the Facebook SDK's log-in manager (com.facebook.login.LoginManager): no log-in screen opens; each
 * request is printed and kept in calls, one line each.
 */
package com.facebook.login;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LoginManager {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String line = "logInWithReadPermissions " + permissions;
        System.out.println("LoginManager " + line);
        calls.add(line);
    }
}
