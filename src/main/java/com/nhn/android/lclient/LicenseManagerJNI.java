package com.nhn.android.lclient;

class LicenseManagerJNI {

    static {
        System.loadLibrary("LicenseManager");
    }
    
    public native String command(String cmd);

    // Runs a native command and parses its output as a number; 2 if it is not one
    public int runCommandAsInt(String cmd) {
	    String in = command(cmd);
	    try {
	    	return Integer.valueOf(in);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return 2;
		
	}
}
