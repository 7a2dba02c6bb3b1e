package com.kakao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.KakaoServer;

public class KakaoApiClientTest extends KakaoTestBase {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final List<String> heard = new ArrayList<>();

    @Test
    public void setUpAndTokens() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> new KakaoApiClient(ctx, "cid", ""));
        client.setSessionListener((at, rt) -> heard.add(at + " " + rt));
        assertFalse(client.hasToken());
        String alice = login("alice");
        assertTrue(client.hasToken() && client.isLoggedIn());
        String[] tokens = heard.get(0).split(" ");
        client.setTokens(null, null);
        assertFalse(client.isLoggedIn());
        client.setTokens(tokens[0], tokens[1]);
        assertEquals(alice, ok(client::requestMe).getString("user_id"));
    }

    @Test
    public void login() throws Exception {
        // no KakaoTalk: the web login page, whose appauth redirect carries the tokens
        Rec web = new Rec();
        client.login(activity, web);
        WebView view = webView(ShadowDialog.getLatestDialog());
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, page.startsWith(base + "/auth/sdks/main.html?client_id=cid&client_secret=secret&os=android&"));
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, c.getHeaderField("Location"));
        await(() -> web.ok != null);
        assertEquals(TokenManager.getInstance().getAccessToken(), web.json.getString("access_token"));
        assertEquals("guest1", ok(client::requestMe).getString("nickname"));

        // KakaoTalk 71 takes the login and hands back a code, which is exchanged for tokens
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        talk.versionCode = 71;
        shadowOf(ctx.getPackageManager()).installPackage(talk);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.kakao.talk";
        info.activityInfo.name = "Login";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND, Uri.parse("kakaoauth://requestemailidlogin?client_id=cid")), info);
        client.login(activity, new Rec());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17797, sent.requestCode);
        assertTrue(sent.intent.getBundleExtra("com.kakao.api.talk.extraparams").getString("WKA").contains("sdk/1.3.2"));
        login("bob");
        assertEquals("bob", ok(client::requestMe).getString("nickname"));

        // a code kept from an exchange that never finished is used within ten minutes
        SessionPreferences.getInstance().setAuthorizationCode("carol");
        KakaoApiClient restarted = new KakaoApiClient(ctx, "cid", "secret");
        ok(restarted::tryLoadCachedToken);
        assertEquals("carol", ok(client::requestMe).getString("nickname"));
    }

    @Test
    public void refreshOn401AndClearingWhenRefreshFails() throws Exception {
        client.setSessionListener((at, rt) -> heard.add(at + " " + rt));
        login("alice");
        String expired = TokenManager.getInstance().getAccessToken();
        KakaoServer.expireAccessTokens();
        assertEquals("alice", ok(client::requestMe).getString("nickname"));
        assertNotEquals(expired, TokenManager.getInstance().getAccessToken());
        assertTrue(KakaoServer.log.contains("POST /auth/oauth/token"));

        client.setTokens("at-unknown", "rt-unknown");
        Rec r = call(h -> client.showConsentDialog(activity, h));
        assertEquals(400, r.http);
        assertEquals(-400, r.code);
        assertFalse(client.hasToken());
        assertEquals("null null", heard.get(heard.size() - 1));
    }
}
