package com.nhn.android.lclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nhn.android.appstore.DrmAgentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStoreLicenseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> got = new ArrayList<>();

    @Before
    public void reset() {
        AppStoreLicense.instance = null;
    }

    private List<Integer> await(int count) throws InterruptedException {
        for (int n = 0; n < 300 && got.size() < count; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }

    @Test
    public void storeAlwaysRefuses_andANullBinderIsAnInternalError() throws Exception {
        AppStoreLicense license = AppStoreLicense.getInstance();
        assertEquals(1, license.checkLicense(app, "ANY", got::add));
        assertEquals(List.of(LicenseCodes.INTERNAL_ERROR_CODE), await(1));

        DrmAgentService.install(app);
        assertTrue(AppStoreLicense.isAppStoreInstalled(app));
        assertEquals(1, license.checkLicense(app, "ANY", got::add));
        assertEquals(List.of(LicenseCodes.INTERNAL_ERROR_CODE, AppStoreLicense.LOGIN_REQUIRED_CODE), await(2));
        assertEquals("ANY", ConfigStore.get(app, "AppCode"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void storeNotInstalled_bindFailsWithInstallRequired() throws Exception {
        DrmAgentService.notInstalled(app);
        assertEquals(AppStoreLicense.APPSTORE_INSTALL_REQUIRED_CODE,
                AppStoreLicense.getInstance().checkLicense(app, "ANY", got::add));
        assertTrue(await(1).isEmpty());
        assertFalse(AppStoreLicense.isAppStoreInstalled(app));
    }

    @Test
    public void loginResult_successOnlyWhenTheStoreSaysSo() throws Exception {
        DrmAgentService.notInstalled(app);
        AppStoreLicense license = AppStoreLicense.getInstance();
        license.checkLicense(app, "ANY", got::add);
        license.requestLogin(app);
        app.sendBroadcast(new Intent("com.nhn.android.appstore.LOGIN_RESULT").putExtra("LOGIN_RESULT", true));
        assertEquals(List.of(AppStoreLicense.LOGIN_SUCCESS), await(1));

        DrmAgentService.install(app);
        license.requestLogin(app);
        assertEquals(List.of(AppStoreLicense.LOGIN_SUCCESS, AppStoreLicense.LOGIN_FAILURE), await(2));
    }
}
