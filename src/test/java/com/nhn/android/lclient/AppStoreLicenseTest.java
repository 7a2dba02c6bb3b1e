/*
 * Drives AppStoreLicense both through feverCallback with HANDLER_NAVER_CHECKDRM and through direct
 * checkLicense and requestLogin calls. DrmAgentService's install and notInstalled helpers choose
 * how the store side answers. Results come back as toasts and started activities, or as codes
 * added to got, which await collects by idling the main looper. The @Before hook nulls the static
 * singleton so each test gets a new AppStoreLicense.
 */
package com.nhn.android.lclient;

import static kr.co.dalraria.apps.feverNative.HANDLER_NAVER_CHECKDRM;
import static kr.co.dalraria.apps.feverNative.feverCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nhn.android.appstore.DrmAgentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Engine;
import standin.Start;

/** The Naver licence check (callback 24) as the engine starts it, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreLicenseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes passed to the license callback, in arrival order.
     */
    private final List<Integer> got = new ArrayList<>();

    @Before
    public void reset() {
        AppStoreLicense.instance = null;
    }

    private List<Integer> await(int count) throws InterruptedException {
        // At most 300 passes of 10 ms, about three seconds; it then returns whatever arrived, and
        // a short list fails the caller's assertEquals.
        for (int n = 0; n < 300 && got.size() < count; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got;
    }

    @Test
    public void checkDrmFromTheEngine_storeRefuses_userSeesTheMessageAndTheLogin() {
        Start.launch();
        DrmAgentService.install(app);
        Engine.clear();
        // Starts the check as the engine does, with the handler id and no other arguments.
        feverCallback(HANDLER_NAVER_CHECKDRM, 0, null, null);
        Start.settle();
        // The toast with the LOGIN_REQUIRED_CODE message was shown, and the fixed login-failure
        // text follows it as the latest toast.
        assertTrue(ShadowToast.showedToast(AppStoreLicense.getMessage(app, AppStoreLicense.LOGIN_REQUIRED_CODE)));
        assertEquals("네이버 로그인 실패", ShadowToast.getTextOfLatestToast());
        // A refusal sends nothing back to the engine.
        assertEquals(List.of(), Engine.calls);
    }

    @Test
    public void checkDrm_storeNotInstalled_showsTheMessageAndOpensTheDownloadPage() {
        Start.launch();
        Engine.clear();
        // Without DrmAgentService.install the store counts as absent.
        feverCallback(HANDLER_NAVER_CHECKDRM, 0, null, null);
        Start.settle();
        assertEquals(AppStoreLicense.getMessage(app, AppStoreLicense.APPSTORE_INSTALL_REQUIRED_CODE),
                ShadowToast.getTextOfLatestToast());
        // The next started activity carries the store's download page as its data.
        assertEquals("http://m.nstore.naver.com/appstore/downloadNaverAppStore.nhn",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of(), Engine.calls);
    }

    @Test
    public void anUnboundServiceIsAnInternalError_andTheServiceIsUnbound() throws Exception {
        // checkLicense returns 1 when it starts, and the failure arrives later through the
        // callback.
        assertEquals(1, AppStoreLicense.getInstance().checkLicense(app, "ANY", got::add));
        // With no service to bind to, the callback gets INTERNAL_ERROR_CODE.
        assertEquals(List.of(LicenseCodes.INTERNAL_ERROR_CODE), await(1));
        // After that failure no service connection stays bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void loginResult_successOnlyWhenTheStoreSaysSo() throws Exception {
        DrmAgentService.notInstalled(app);
        AppStoreLicense license = AppStoreLicense.getInstance();
        license.checkLicense(app, "ANY", got::add);
        license.requestLogin(app);
        // The LOGIN_RESULT extra set to true is what yields LOGIN_SUCCESS while the service is
        // marked not installed.
        app.sendBroadcast(new Intent("com.nhn.android.appstore.LOGIN_RESULT").putExtra("LOGIN_RESULT", true));
        assertEquals(List.of(AppStoreLicense.LOGIN_SUCCESS), await(1));

        DrmAgentService.install(app);
        // With the service installed and no broadcast, requestLogin reports LOGIN_FAILURE,
        // appended after the earlier success.
        license.requestLogin(app);
        assertEquals(List.of(AppStoreLicense.LOGIN_SUCCESS, AppStoreLicense.LOGIN_FAILURE), await(2));
    }
}
