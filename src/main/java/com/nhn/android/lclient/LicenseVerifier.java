package com.nhn.android.lclient;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

// Asks the Naver App Store's DRM agent (the bound ArmService) about this app's licence.
// Every answer is the service's code: 0 is a valid licence, anything else a refusal.
class LicenseVerifier {

	private static final String TAG = "LicenseVerifier";

	private Context context;
	private ArmService service;
	private String version = "0.0.0";

	LicenseVerifier(Context context, IBinder binder) {
		this.context = context;
		this.service = ArmService.ArmServiceStub.asInterface(binder);
	}

	static void log(int flags, String message) {
		Log.d(TAG, message);
	}

	void setVersion(String version) {
		this.version = version;
	}

	// Is a licence for the app code already held on this device?
	int checkStatus() throws RemoteException {
		return bound().checkLicense(ConfigStore.get(context, "AppCode"));
	}

	// Asks the store to check the purchase again and renew the licence
	int updateStatus() throws RemoteException {
		return bound().verifyLicense(ConfigStore.get(context, "AppCode"), context.getPackageName(), version,
				Build.MODEL, Build.VERSION.RELEASE, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	int verify(String licenseKey) throws RemoteException {
		return bound().checkLicense(licenseKey);
	}

	// No binder (the service did not answer the bind): the checker reports INTERNAL_ERROR_CODE
	private ArmService bound() throws RemoteException {
		if (null == service) {
			throw new RemoteException("DRM agent not bound");
		}
		return service;
	}
}
