/*
 * Gives the API client's Robolectric tests a shared harness. startServer starts KakaoServer once
 * per class and keeps the string it returns in base. setUp then resets the server, the
 * SessionPreferences singleton and TokenManager before building a new KakaoApiClient. A test
 * passes a Call that starts one request with a Rec handler; call idles the main looper through
 * await until Rec records a result, and ok also asserts success and returns the JSON. login chains
 * an activity result carrying an authorization code with requestMe.
 */
package com.kakao.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.KakaoServer;

/** Runs the client against the stand-in Kakao server; each test starts with a fresh server state and session. */
@RunWith(RobolectricTestRunner.class)
public abstract class KakaoTestBase {
    static String base;
    final Context ctx = RuntimeEnvironment.getApplication();
    final GameApi game = GameApi.getInstance();
    /**
     * Rebuilt in every setUp with client id "cid" and secret "secret", so each test works with a
     * new client.
     */
    KakaoApiClient client;

    /** Installs KakaoTalk 71, whose login activity takes the client's login intent. */
    public static void installTalk(Context ctx, String clientId) {
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        talk.versionCode = 71;
        // Registering the package lets package-manager lookups for com.kakao.talk find version 71.
        shadowOf(ctx.getPackageManager()).installPackage(talk);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.kakao.talk";
        info.activityInfo.name = "Login";
        // This entry answers only an intent matching this ACTION_SEND with this kakaoauth URI, so
        // clientId has to be the id the client under test puts in its login intent.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND, Uri.parse("kakaoauth://requestemailidlogin?client_id=" + clientId)), info);
    }

    /**
     * Starts one client request and hands it the handler to call back; lambdas and method
     * references such as client::requestMe fit it.
     */
    interface Call {
        void on(ResponseHandler r) throws Exception;
    }

    /** Keeps the first result the client calls back with. */
    static class Rec extends ResponseHandler {
        /**
         * Null until the first callback, then true after onSuccess and false after onError; await
         * polls it to know the request has ended.
         */
        Boolean ok;
        int http, code;
        JSONObject json;

        /**
         * ResponseHandler's constructor takes a Context, so the Robolectric application is passed.
         */
        Rec() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onSuccess(int http, int code, JSONObject json) {
            keep(true, http, code, json);
        }

        @Override
        protected void onError(int http, int code, JSONObject json) {
            keep(false, http, code, json);
        }

        private void keep(boolean ok, int http, int code, JSONObject json) {
            // Once ok is set, later callbacks return here, so a second onSuccess or onError cannot
            // overwrite the result the test asserts on.
            if (this.ok != null) return;
            this.ok = ok;
            this.http = http;
            this.code = code;
            this.json = json;
        }
    }

    @BeforeClass
    public static void startServer() {
        base = KakaoServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Clears server state before every test, so each test starts from the server's reset
        // state.
        KakaoServer.reset();
        // SessionPreferences keeps a private static instance; nulling it by reflection drops the
        // previous test's session object.
        Field f = SessionPreferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Tokens and the listener live on the TokenManager singleton, so they are cleared here to
        // keep one test's login from reaching the next.
        TokenManager.getInstance().setTokens(null, null);
        TokenManager.getInstance().setTokenListener(null);
        client = new KakaoApiClient(ctx, "cid", "secret");
    }

    /** Runs the main looper until done, while the client's threads talk to the server. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds from the first call of await.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Delivers work posted to the main thread, such as the client's callbacks; without it
            // Rec would not be called back.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Checked after idle and done, so a result that arrives just at the deadline still
            // counts.
            assertTrue("no callback in 10 s", System.currentTimeMillis() < end);
            // The short sleep gives the client's threads time between looper passes instead of
            // spinning.
            Thread.sleep(5);
        }
    }

    /**
     * Returns the Rec whether the request succeeded or failed, so tests that expect an error can
     * inspect http, code and json themselves.
     */
    static Rec call(Call c) throws Exception {
        Rec r = new Rec();
        c.on(r);
        await(() -> r.ok != null);
        return r;
    }

    static JSONObject ok(Call c) throws Exception {
        Rec r = call(c);
        // call has returned only after ok became non-null, so unboxing it here is safe from null;
        // the message shows status, code and body.
        assertTrue("error " + r.http + "/" + r.code + " " + r.json, r.ok);
        return r.json;
    }

    /** Signs the Kakao account in with the code KakaoTalk hands back; returns its user id. */
    String login(String account) throws Exception {
        // Feeds the client the login activity's answer: request code 17797, RESULT_OK and the
        // account string as authorization_code.
        ok(r -> client.onActivityResult(17797, Activity.RESULT_OK, new Intent().putExtra("authorization_code", account), null, r));
        // After sign-in, requestMe's JSON holds the user_id returned here; a failure in either
        // step fails the test through ok.
        return ok(client::requestMe).getString("user_id");
    }

    /**
     * getDeclaredField looks only at d's own class, so the dialog's class must declare webView
     * itself, or NoSuchFieldException is thrown.
     */
    static WebView webView(Dialog d) throws Exception {
        Field f = d.getClass().getDeclaredField("webView");
        f.setAccessible(true);
        return (WebView) f.get(d);
    }
}
