/*
 * Stand-in for the Naver App Store app (com.nhn.android.appstore): its DRM agent service, which the licence client
 * binds with LicenseCodes.DRM_SERVICE_ACTION, and its answer to the login request. It ALWAYS refuses: every licence
 * question gets LOGIN_REQUIRED_CODE (no Naver account is signed in to it) and a login request is answered
 * LOGIN_RESULT false. Each question is printed as one line. Under Robolectric, install(app) puts the store on the
 * device the way a device has it (the package, the bind of the DRM action reaching this service, the login
 * receiver); notInstalled(app) makes the bind fail, as on a device without the store.
 */
package com.nhn.android.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.nhn.android.lclient.AppStoreLicense;
import com.nhn.android.lclient.ArmService;
import com.nhn.android.lclient.LicenseCodes;

import org.robolectric.shadows.ShadowInstrumentation;

public class DrmAgentService extends ArmService.ArmServiceStub {
    public static final String PACKAGE = "com.nhn.android.appstore";
    private static final int REFUSAL = AppStoreLicense.LOGIN_REQUIRED_CODE;

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().remove(LicenseCodes.DRM_SERVICE_ACTION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LicenseCodes.DRM_SERVICE_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, DrmAgentService.class.getName()), new DrmAgentService());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("naver-appstore REQUEST_LOGIN -> LOGIN_RESULT false");
                context.sendBroadcast(new Intent(PACKAGE + ".LOGIN_RESULT").putExtra("LOGIN_RESULT", false));
            }
        }, new IntentFilter(PACKAGE + ".REQUEST_LOGIN"));
    }

    public static void notInstalled(Application app) {
        shadowOf(app).declareActionUnbindable(LicenseCodes.DRM_SERVICE_ACTION);
    }

    private static int refuse(String question) {
        System.out.println("naver-appstore " + question + " -> " + REFUSAL);
        return REFUSAL;
    }

    @Override
    public int checkLicense(String licenseKey) {
        return refuse("checkLicense(" + licenseKey + ")");
    }

    @Override
    public int verifyLicense(String s, String s1, String s2, String s3, String s4, String s5) {
        return refuse("verifyLicense(" + s + ", " + s1 + ", " + s2 + ")");
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getResultMessage(int resultCode) {
        return null;
    }

    @Override
    public String getLicenseInfo(String licenseKey) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
