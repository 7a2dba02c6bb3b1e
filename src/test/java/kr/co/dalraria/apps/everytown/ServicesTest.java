/*
 * Checks that dispatcher commands from the engine reach the analytics, ad, social log-in, push and
 * socket code by comparing the ordered lines in Engine.calls, where both the library calls and the
 * engine callbacks are recorded. The ad tests call the ad plugin's static methods and then drive
 * its stored listener directly. Results return to the engine as sendMessage lines holding a
 * message code, the caller's handle id and a payload.
 */
package kr.co.dalraria.apps.everytown;

import android.os.Looper;

import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.VideoAdListener;
import com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;
import standin.Start;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Analytics, ads, social log-in, push and the realtime socket, started as the engine starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Local server address, used as the socket's target.
     */
    String server;

    @Before
    public void launch() {
        server = Start.launch();
        // The point balance is static, so it is reset before each test to keep one test's balance
        // out of another.
        TnkSession.points = 0;
        Engine.clear();
    }

    /**
     * Checks the whole call list in order, then clears it for the next check.
     */
    private void assertCalls(String... expected) {
        Start.settle();
        assertEquals(Arrays.asList(expected), Engine.calls);
        Engine.clear();
    }

    /** Runs the main looper until the engine has seen line (10 s at most). */
    private void await(String line) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, so callbacks that arrive
        // later still get delivered; the failure message lists every call seen.
        for (int i = 0; i < 1000 && !Engine.calls.contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(line + " in " + Engine.calls, Engine.calls.contains(line));
    }

    @Test
    public void analytics() {
        assertTrue(feverCallbackSS("plugin_set_user_id", "u1"));
        assertTrue(feverCallbackSSS("plugin_first_time_experience", "tutorial", "step2"));
        // A null second argument drops out, leaving only "stage" in the logged call.
        assertTrue(feverCallbackSSS("plugin_retention", "stage", null));
        assertTrue(feverCallbackSS("adjust_user_id", "u1"));
        // The price string "1100" is logged as the double 1100.0 with KRW.
        assertTrue(feverCallbackSSS("adjust_buy_item", "tok9", "1100"));
        assertTrue(feverCallbackSS("every_userid", "u1"));
        assertCalls("igaworks IgawCommon.setUserId u1", "igaworks IgawAdbrix.firstTimeExperience tutorial step2",
                "igaworks IgawAdbrix.retention stage", "adjust Adjust.addSessionCallbackParameter user_id u1",
                "adjust Adjust.trackEvent tok9 1100.0 KRW", "tnk TnkSession.setUserName u1");
        assertTrue(feverCallbackSSSL("plugin_buy_log", "gem10", "Gems", 1100));
        // Only the first call is checked, with any digits allowed in the purchase number; the line
        // itself is the failure message.
        assertTrue(Engine.calls.get(0), Engine.calls.get(0).matches("igaworks IgawAdbrix.purchase \\d+ \\{id:gem10,name:Gems,"
                + "price:1100.0,discount:0.0,quantity:1,currency:KR_KRW,category:cat1} MobilePayment"));
    }

    @Test
    public void cohortIsPickedByItsNumber() {
        // Numbers 1 and 2 pick COHORT_1 and COHORT_2, and 7 lands on COHORT_3.
        feverCallbackSSS("plugin_set_custom_cohort", "1", "a");
        feverCallbackSSS("plugin_set_custom_cohort", "2", "b");
        feverCallbackSSS("plugin_set_custom_cohort", "7", "c");
        assertCalls("igaworks IgawAdbrix.setCustomCohort COHORT_1 a", "igaworks IgawAdbrix.setCustomCohort COHORT_2 b",
                "igaworks IgawAdbrix.setCustomCohort COHORT_3 c");
    }

    @Test
    public void facebookLoginAndPost() {
        // The comma-separated permission string is split into a list before log-in.
        assertTrue(feverCallbackSS("facebook_login", "public_profile,email"));
        assertTrue(feverCallbackSSS("facebook_post", "I reached level 5", "http://127.0.0.1/lv5"));
        assertCalls("facebook LoginManager.logInWithReadPermissions [public_profile, email]",
                "facebook ShareDialog.show quote=I reached level 5 url=http://127.0.0.1/lv5");
    }

    @Test
    public void pushTokenReachesTheEngine() {
        assertTrue(feverCallbackString("gcm_connect"));
        // The registration result reaches the engine with the app's package name inside it.
        assertCalls("gcm GoogleCloudMessaging.register 000000000000",
                "native nativeGCMRegisterd gcm-kr.co.dalraria.apps.everytown-000000000000");
    }

    @Test
    public void socketConnectEmitDisconnect() throws Exception {
        assertTrue(feverCallbackSS("socket_io_connect", server));
        // Each step waits for its engine callback rather than assuming it has already run.
        await("native nativeSocketIOCallback connect 0");
        assertTrue(feverCallbackString("socket_io_is_connected"));
        assertTrue(feverCallbackSSS("socket_io_emit", "score", "7"));
        // The emit comes back to the engine as score with 1, and the server logs the event and
        // payload as a JSON array.
        await("native nativeSocketIOCallback score 1");
        assertTrue(Engine.calls.contains("socket-server emit [\"score\",\"7\"]"));
        assertTrue(feverCallbackString("socket_io_disconnect"));
        await("native nativeSocketIOCallback disconnect 0");
        await("socket-server disconnect");
        assertFalse(feverCallbackString("socket_io_is_connected"));
        // no server there: the error comes back, and the engine can stop the retries
        Engine.clear();
        feverCallbackSS("socket_io_connect", "http://127.0.0.1:1");
        // Port 1 refuses the connection, so connect_error reaches the engine; the disconnect that
        // follows must leave the socket reported as disconnected.
        await("native nativeSocketIOCallback connect_error 0");
        feverCallbackString("socket_io_disconnect");
        assertFalse(feverCallbackString("socket_io_is_connected"));
    }

    @Test
    public void tnkPointsComeBackWithTheHandleId() {
        TnkSession.points = 42;
        // Each reply carries the message code first (11, 12, 10, 13) and the caller's handle id
        // second (7, 8, 9, 5).
        TnkAdCocos2dxPlugin.queryPoint(7);
        // With 42 points, buying at 100 fails and reports -1 with the balance 42; buying at 40
        // succeeds and reports 40 with 2 left, which the withdrawal then reports.
        TnkAdCocos2dxPlugin.purchaseItem(100, "sword", 8);
        TnkAdCocos2dxPlugin.purchaseItem(40, "shield", 8);
        TnkAdCocos2dxPlugin.withdrawPoints("cash out", 9);
        TnkAdCocos2dxPlugin.queryPublishState(5);
        assertCalls("tnk TnkSession.queryPoint", "native sendMessage 11 7 42",
                "tnk TnkSession.purchaseItem 100 sword", "native sendMessage 12 8 -1,42",
                "tnk TnkSession.purchaseItem 40 shield", "native sendMessage 12 8 40,2",
                "tnk TnkSession.withdrawPoints cash out", "native sendMessage 10 9 2",
                "tnk TnkSession.queryPublishState", "native sendMessage 13 5 0");
    }

    @Test
    public void tnkAdEventsComeBackAsListenerCodes() {
        TnkAdCocos2dxPlugin.prepareInterstitialAd("start", 3);
        // Listener calls report under handle id 3 given to prepare; close and failure carry their
        // arguments 1 and 5 as the payload.
        TnkSession.listener.onShow();
        TnkSession.listener.onClose(1);
        TnkSession.listener.onFailure(5);
        assertCalls("tnk TnkSession.prepareInterstitialAd start", "native sendMessage 3 3 ", "native sendMessage 4 3 ",
                "native sendMessage 1 3 1", "native sendMessage 2 3 5");
        assertFalse(TnkAdCocos2dxPlugin.hasVideoAd("bonus"));
        // The video prepare reports under handle 4, and each completion then reports code 5 with 1
        // for true and 0 for false.
        TnkAdCocos2dxPlugin.prepareVideoAdOnce("bonus", 4);
        ((VideoAdListener) TnkSession.listener).onVideoCompleted(true);
        ((VideoAdListener) TnkSession.listener).onVideoCompleted(false);
        // The no-argument prepare uses a fixed placement name with true, and after it hasVideoAd
        // reports true for bonus.
        TnkAdCocos2dxPlugin.prepareVideoAd();
        assertTrue(TnkAdCocos2dxPlugin.hasVideoAd("bonus"));
        TnkAdCocos2dxPlugin.showVideoAd();
        assertFalse(TnkAdCocos2dxPlugin.isInterstitialAdVisible());
        assertCalls("tnk TnkSession.hasVideoAd bonus", "tnk TnkSession.prepareVideoAd bonus false",
                "native sendMessage 3 4 ", "native sendMessage 5 4 1", "native sendMessage 5 4 0",
                "tnk TnkSession.prepareVideoAd __tnk_cpc__ true", "tnk TnkSession.hasVideoAd bonus",
                "tnk TnkSession.showVideoAd __tnk_cpc__", "tnk TnkSession.isInterstitalAdVisible");
    }

    @Test
    public void cpiCallOpensTheOfferWall() {
        // A raw handler code with no strings opens the ad list.
        feverCallback(HANDLER_CPICALL, 0, null, null);
        assertCalls("tnk TnkSession.showAdList");
    }
}
