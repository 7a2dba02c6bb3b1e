package kr.co.dalraria.apps.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import com.kakao.api.KakaoTestBase;

import kr.co.dalraria.apps.everytown.R;
import kr.co.dalraria.apps.everytown.everytown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Engine;
import standin.KakaoServer;
import standin.Start;

import static kr.co.dalraria.apps.feverNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** everytown's Kakao jobs, run as the engine runs them (feverNative's dispatchers) against the stand-in Kakao server. */
@RunWith(RobolectricTestRunner.class)
public class KakaoJobsTest {
    /**
     * The application context, read from everytown after launch; talkLogin and the photo files use
     * it.
     */
    Context ctx;

    @Before
    public void launch() throws Exception {
        // a new session for each test: the client, its preferences and tokens are process-wide
        for (String f : new String[] {"kr.co.dalraria.apps.kakao.KakaoManager client", "com.kakao.api.SessionPreferences instance"}) {
            // Each entry is "class field": the part before the space names the class and the part
            // after names a static field in it.
            Field field = Class.forName(f.split(" ")[0]).getDeclaredField(f.split(" ")[1]);
            field.setAccessible(true);
            // Passing null as the target works only because both fields are static; the next
            // getClient builds a new client and preferences.
            field.set(null, null);
        }
        KakaoServer.reset();
        Start.launch();
        ctx = everytown.getAppContext();
        // Clears any tokens the new client picked up, so kakao_isAuthenticated starts false and
        // kakao_gettoken starts as "".
        KakaoManager.getClient(ctx).setTokens(null, null);
        // Drops whatever launch recorded, so the first assertCalls compares only this test's
        // calls.
        Engine.clear();
    }

    private void assertCalls(String... expected) {
        // Without settling, results posted back to the main thread would be missing from
        // Engine.calls; calling it with no arguments asserts that nothing at all reached native.
        Start.settle();
        assertEquals(Arrays.asList(expected), Engine.calls);
        Engine.clear();
    }

    /** KakaoTalk (version 71) takes the login; it hands back a code for the account. */
    private void talkLogin(String account) {
        KakaoTestBase.installTalk(ctx, ctx.getString(R.string.kakao_client_id));
        // With KakaoTalk installed the login goes through an activity for result instead of the
        // web page.
        assertTrue(feverCallbackString("kakao_login"));
        Start.settle();
        ShadowActivity activity = shadowOf(everytown.getActivity());
        // Takes the intent the client started and answers it with RESULT_OK and an
        // authorization_code extra, as KakaoTalk would.
        ShadowActivity.IntentForResult sent = activity.getNextStartedActivityForResult();
        activity.receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("authorization_code", account));
        assertCalls("native nativeKakaoRegisterResult true 0");
    }

    @Test
    public void loginSessionAndLogout() throws Exception {
        assertFalse(feverCallbackString("kakao_isAuthenticated"));
        // With no session, the token is the empty string.
        assertEquals("", feverStringCallbackString("kakao_gettoken"));
        assertTrue(feverCallbackString("kakao_localinfo"));
        // Without a refresh token, localinfo reports failure with -400 and passes on the server's
        // invalid_grant body.
        assertCalls("native nativeKakaoLocalInfoResult false -400 401 {\"status\":-400,\"error\":\"invalid_grant\",\"message\":\"Refresh token is null.\"}");

        // no KakaoTalk: the web login page signs a guest in
        assertTrue(feverCallbackString("kakao_login"));
        assertCalls("native nativeKakaoRegisterResult true 0");
        assertTrue(feverCallbackString("kakao_isAuthenticated"));
        assertTrue(feverStringCallbackString("kakao_gettoken").matches("at\\d+"));
        feverCallbackString("kakao_localinfo");
        // The same 401 appears here on success, so it does not mark this line as a failure.
        assertCalls("native nativeKakaoLocalInfoResult true 0 401 {\"user_id\":\"1000\",\"nickname\":\"guest1\",\"status\":0,\"caching_interval\":60000}");
        assertTrue(feverCallbackString("kakao_logout"));
        assertCalls("native nativeKakaoLogoutResult true 0");
        assertFalse(feverCallbackString("kakao_isAuthenticated"));
        // A second logout, with no session left, reports false with -400.
        feverCallbackString("kakao_logout");
        assertCalls("native nativeKakaoLogoutResult false -400");

        // KakaoTalk's answer reaches the client through everytown; another request code's result is not the login's
        talkLogin("bob");
        // The installed KakaoTalk reports version 71.
        assertEquals(71, feverIntCallbackString("get_kakao_version"));
        Intent other = new Intent("other");
        // Request code 10001 is not the login's, so its result must produce no native call.
        everytown.getActivity().startActivityForResult(other, 10001);
        shadowOf(everytown.getActivity()).receiveResult(other, Activity.RESULT_OK, new Intent());
        assertCalls();
        // kakao_unregister also comes from RequestTask on a background thread
        Thread t = new Thread(() -> feverCallbackString("kakao_unregister"));
        // The job is run off the main thread and joined, so it has finished before its posted
        // result is settled.
        t.start();
        t.join();
        assertCalls("native nativeKakaoUnRegisterResult true 0");
        assertFalse(feverCallbackString("kakao_isAuthenticated"));

        talkLogin("bob");
        // Removing the token reports nothing to native here; it only ends the session locally.
        assertTrue(feverCallbackString("kakao_remove_token"));
        assertFalse(feverCallbackString("kakao_isAuthenticated"));
        assertEquals("", feverStringCallbackString("kakao_gettoken"));
    }

    @Test
    public void friendsMessagesAndStory() throws Exception {
        // Two sign-ins on the same server: bob signs in first, then alice, whose friend list holds
        // bob as user 1000.
        talkLogin("bob");
        talkLogin("alice");
        // The 42 is passed through and comes back at the end of the result line.
        assertTrue(feverCallbackStringL("kakao_friendlist", 42));
        assertCalls("native nativeKakaoCustomFriendsResult true 0 {\"status\":0,\"app_friends_info\":[{\"user_id\":\"1000\",\"nickname\":\"bob\"}],\"friends_info\":[]} 42");

        File photo = new File(ctx.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 4x3 JPEG, so the upload paths have a file they can read.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        assertTrue(feverCallbackSSS("kakao_sendmessage", "1000", "t1"));
        assertCalls("native nativeKakaoSendMessageResult true 0");
        assertTrue(feverCallbackSSS("kakao_invitemessage", "999", "t1"));
        assertCalls("native nativeKakaoSendInviteMessageResult false -10");
        // Clears the server log, so only the two link messages' requests are compared.
        KakaoServer.log.clear();
        assertTrue(feverCallbackSSSSS("kakao_link_message", "1000", "t2", "everytown://open", photo.getPath()));
        assertCalls("native nativeKakaoSendMessageResult true 0");
        assertTrue(feverCallbackSSSSS("kakao_invite_link_message", "1000", "t3", "everytown://invite", null));
        assertCalls("native nativeKakaoSendInviteMessageResult true 0");
        String link = "POST /api/v1/chats/link_v3.json";
        // Only the message with an image uploads it; the invite passes null and goes straight to
        // link_v3.
        assertEquals(Arrays.asList("POST /up/upload/game-sdk/", link, link), KakaoServer.log);

        // the story post: the picture goes up, then the post; a missing picture posts nothing
        KakaoServer.log.clear();
        feverCallback(HANDLER_KAKAOSTORY_POST, 0, photo.getPath(), "my day");
        // A picture that is present gives 1 through nativeSetCallbackResult for code 100.
        assertCalls("native nativeSetCallbackResult 100 1");
        assertEquals(Arrays.asList("POST /story/upload", "POST /api/v1/story/post.json"), KakaoServer.log);
        feverCallback(HANDLER_KAKAOSTORY_POST, 0, new File(ctx.getCacheDir(), "none.jpg").getPath(), "my day");
        assertCalls("native nativeSetCallbackResult 100 0");
        // A missing picture gives 0, and the post endpoint still appears once, so no post was sent
        // for it.
        assertEquals(1, Collections.frequency(KakaoServer.log, "POST /api/v1/story/post.json"));
    }
}
