/*
 * Runs one license check by binding to the store's DRM service, doing the check on a worker thread
 * and handing the code back through the handler. startLicenseService only starts the bind.
 * onServiceConnected starts a thread that runs checkLicenseInternally with LicenseVerifier.
 * handler then passes the code to the listener and unbinds. setListener must be called before
 * startLicenseService, or that call returns APP_LOGIN_ERROR_5.
 */
package com.nhn.android.lclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

public class LicenseChecker {

	private Context appContext;
	private LoginListener listener = null;
	private LicenseServiceConnection serviceConnection = new LicenseServiceConnection();
	// 라이선스 키
	private String licenseKey = null;
	private String version = "0.0.0";

	public LicenseChecker(Context context, String appCode, String version) {

		appContext = context.getApplicationContext();
		// Spaces become underscores, e.g. "1 0 4" becomes "1_0_4".
		this.version = version.replace(' ', '_');
		try {
			// A failed save is printed and ignored, so construction still succeeds.
			ConfigStore.put(context, "AppCode", appCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * checker, which therefore needs one; each message ends one bind.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != listener) {
				listener.onLicenseResult(msg.what);
			}
			appContext.unbindService(serviceConnection);
	    	LicenseVerifier.log(0x00000010, String.format("unbindService") );
	    	super.handleMessage(msg);
		};
	};
	
	/**
	 * Other returns: 15905 when no listener is set, and 15206 when bindService reports failure.
	 */
	public int startLicenseService() {
		// 1: the result is delivered to the listener once the service is bound
		int result = 1;

		if (null == listener) {
			return LicenseCodes.APP_LOGIN_ERROR_5;
		}

		Intent serviceIntent = new Intent(LicenseCodes.DRM_SERVICE_ACTION);
		serviceIntent.setPackage("com.nhn.android.appstore");
		if (!appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			result = LicenseCodes.APPSTORE_INSTALL_REQUIRED;
		}
		return result;
	}
	
	/**
	 * Locks the shared application context so checks run one at a time. If checkStatus fails,
	 * updateStatus gets one try and its failure code is returned as is; verify runs only after one
	 * of them succeeds.
	 */
	private int checkLicenseInternally(final IBinder binder) throws RemoteException {
		synchronized (appContext) {
	    	LicenseVerifier.log(0x00000010, String.format("checkLicenseInternally") );
			LicenseVerifier licenseCheck = new LicenseVerifier(appContext, binder);
			licenseCheck.setVersion(this.version);
			int verifyRet = licenseCheck.checkStatus();
			if (LicenseCodes.SUCCESS_CODE != verifyRet) {
				verifyRet = licenseCheck.updateStatus();
				if (LicenseCodes.SUCCESS_CODE != verifyRet) {
					return verifyRet;
				}
			}
			verifyRet = licenseCheck.verify(licenseKey);
			return verifyRet;
		}
	}
	
	private class LicenseServiceConnection implements ServiceConnection {

		private IBinder binder = null;

		@Override
		public void onServiceDisconnected(ComponentName name) {
	    	LicenseVerifier.log(0x00000010, String.format("onServiceDisconnected") );
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
	    	LicenseVerifier.log(0x00000010, String.format("onServiceConnected") );
			binder = service;
			(new Thread(new Runnable() {
						@Override
						public void run() {
							// Stays 2 if the remote call throws, so the listener still gets a code
							// and the service is still unbound.
							int resultCode = LicenseCodes.INTERNAL_ERROR_CODE;
							try {
								resultCode = checkLicenseInternally(binder);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(resultCode);
						}
					})).start();
		}
	}

	public void setListener(LoginListener listener) {
		if (null == listener) {
			throw new IllegalArgumentException("'listener' is null.");
		}
		this.listener = listener;
	}
}
