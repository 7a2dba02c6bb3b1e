/*
 * Callback through which license checks and login requests report their result codes.
 */
package com.nhn.android.lclient;

public interface LoginListener {
    public void onLicenseResult(int errorCode);
}
