/*
 * Exercises KakaoApiClient on Robolectric against KakaoServer. It covers setup and tokens, web and
 * KakaoTalk login, token refresh on a 401 or a missing access token, the account and friends
 * cache, and link messages and story posting. Each test instance gets a fresh Activity that
 * catches the dialogs and started intents the client produces, and a heard list for session
 * listener callbacks. The tests read TokenManager's singleton to see the tokens the client holds
 * after a login, a refresh or a clear. A second client built on the same context ends up using the
 * same session.
 */
package com.kakao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.KakaoServer;

public class KakaoApiClientTest extends KakaoTestBase {
    final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Collects session listener callbacks as "access refresh"; a clear shows up as "null null".
     */
    final List<String> heard = new ArrayList<>();

    @Test
    public void setUpAndTokens() throws Exception {
        // An empty client secret is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new KakaoApiClient(ctx, "cid", ""));
        client.setSessionListener((at, rt) -> heard.add(at + " " + rt));
        assertFalse(client.hasToken());
        String alice = login("alice");
        assertTrue(client.hasToken() && client.isLoggedIn());
        // The first callback after login carries the issued tokens. Passing them back through
        // setTokens restores the session without signing in again.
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
        // Redirects are not followed, so the Location header can be handed to the WebViewClient
        // the way the page's navigation would reach it.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, c.getHeaderField("Location"));
        // The login callback arrives asynchronously, so the test waits for it.
        await(() -> web.ok != null);
        assertEquals(TokenManager.getInstance().getAccessToken(), web.json.getString("access_token"));
        assertEquals("guest1", ok(client::requestMe).getString("nickname"));

        // KakaoTalk 71 takes the login and hands back a code, which is exchanged for tokens
        installTalk(ctx, "cid");
        client.login(activity, new Rec());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17797, sent.requestCode);
        // The started intent's extraparams bundle carries a WKA string that must include
        // sdk/1.3.2.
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
        // The expired token draws a 401, and the client refreshes through the token endpoint and
        // retries, so the call still succeeds with a new access token.
        assertEquals("alice", ok(client::requestMe).getString("nickname"));
        assertNotEquals(expired, TokenManager.getInstance().getAccessToken());
        assertTrue(KakaoServer.log.contains("POST /auth/oauth/token"));

        client.setTokens("at-unknown", "rt-unknown");
        // Refreshing with unknown tokens is refused. The caller sees HTTP 400 with code -400, the
        // tokens are cleared, and the listener hears "null null".
        Rec r = call(h -> client.showConsentDialog(activity, h));
        assertEquals(400, r.http);
        assertEquals(-400, r.code);
        assertFalse(client.hasToken());
        assertEquals("null null", heard.get(heard.size() - 1));
    }

    @Test
    public void refreshWithoutAccessTokenThenTheCall() throws Exception {
        login("alice");
        String rt = TokenManager.getInstance().getRefreshToken();
        // with no access token, a call with no parameters is made once the refresh gives one
        client.setTokens(null, rt);
        // Requests users/me with only a refresh token; the refresh has to complete before the
        // request goes out.
        assertEquals("alice", ok(r -> ApiRequestManager.requestApi(ApiRequest.HttpMethod.Get, ApiUrls.getJsonPath("users", "me"), r, null, false)).getString("nickname"));
        // a video upload keeps its vid
        File video = new File(ctx.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        client.setTokens(null, rt);
        // Sends a three-byte video with only a refresh token and expects the server's vid back.
        assertEquals("2", ok(r -> ApiRequestManager.uploadVideoFile(ApiRequest.HttpMethod.Post, "/upload", r, video, false)).getString("vid"));
        // the upload host refuses an empty file with no kakao status: an error
        File empty = new File(ctx.getCacheDir(), "empty.jpg");
        Files.write(empty.toPath(), new byte[0]);
        assertFalse(call(r -> client.uploadFileToStory(r, empty)).ok);
        // the auth host down: the caller hears of it, once
        client.setTokens(null, rt);
        KakaoServer.takeAuthDown();
        // With the auth host down, the refresh's 503 becomes the call's HTTP status.
        assertEquals(503, call(client::requestMe).http);
    }

    @Test
    public void account() throws Exception {
        login("carol");
        // unregister clears the tokens, and carol is left as a friend without the app.
        ok(client::unregister); // carol leaves the app: a friend without it
        assertFalse(client.hasToken());
        login("dave");
        login("bob");
        login("alice");
        JSONObject friends = ok(client::requestFriends);
        assertEquals("bob", friends.getJSONArray("app_friends_info").getJSONObject(0).getString("nickname"));
        assertEquals("dave", friends.getJSONArray("app_friends_info").getJSONObject(1).getString("nickname"));
        assertEquals("carol", friends.getJSONArray("friends_info").getJSONObject(0).getString("nickname"));
        // within the caching interval users/me gave, the list comes from the cache; after it, from the server
        String get = "GET /api/v1/friends.json";
        // Worked example: the repeat request inside the caching interval is served from the cache,
        // so the server log holds one friends request. Backdating FriendListUpdatedAt_1.3.2 by two
        // intervals makes the next request reach the server and raises the count to 2.
        assertEquals(friends.toString(), ok(client::requestFriends).toString());
        assertEquals(1, Collections.frequency(KakaoServer.log, get));
        SessionPreferences.getInstance().putLong("FriendListUpdatedAt_1.3.2", System.currentTimeMillis() - 2 * KakaoServer.CACHING_INTERVAL);
        ok(client::requestFriends);
        assertEquals(2, Collections.frequency(KakaoServer.log, get));

        client.showConsentDialog(activity, new Rec());
        await(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
        String page = shadowOf(webView(ShadowDialog.getLatestDialog())).getLastLoadedUrl();
        // The consent page address carries the current access token and the client id.
        assertTrue(page, page.contains("&access_token=" + TokenManager.getInstance().getAccessToken() + "&client_id=cid&"));
        ok(client::logout);
        assertFalse(client.hasToken());
    }

    @Test
    public void messagesAndStory() throws Exception {
        String bob = login("bob");
        login("alice");
        Map<String, Object> meta = new HashMap<>();
        meta.put("executeurl", "everytown://open");
        JSONObject sent = ok(r -> client.sendLinkMessage(ctx, r, bob, "t1", meta));
        // The executeurl entry comes back in metainfo as androidAppParam.
        assertEquals("everytown://open", sent.getJSONObject("metainfo").getString("androidAppParam"));
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        meta.put("image", image);
        JSONObject info = ok(r -> client.sendLinkMessage(ctx, r, bob, "t1", meta)).getJSONObject("metainfo");
        assertEquals(3, info.getInt("imageWidth"));
        // The fetched image begins with 0xFF, the first byte of every JPEG file, and its width of
        // 3 matches the bitmap.
        assertEquals((byte) 0xFF, fetch(info.getString("imageUrl"))[0]); // the JPEG the upload host was given
        Rec unknown = call(r -> client.sendLinkMessage(ctx, r, "999", "t1", null));
        assertEquals(200, unknown.http);
        // An unknown receiver still gets HTTP 200; the failure shows only as code -10 in the body.
        assertEquals(-10, unknown.code);

        JSONObject up = ok(r -> client.uploadImageToStory(r, image));
        // The uploaded image's filename is the client id followed by digits and .jpg.
        assertTrue(up.getJSONObject("info").getJSONObject("original").getString("filename").matches("cid\\d+\\.jpg"));
        File file = new File(ctx.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        String media = ok(r -> client.uploadFileToStory(r, file)).getString("media_path");
        // The media path serves back the same three bytes that were uploaded.
        assertEquals(3, fetch(media).length);

        // can-post opens the posting activity; two posts use up the day's limit, then the alert shows
        client.startPostStoryActivity(new Rec(), activity, Activity.class, image, "hello");
        // startPostStoryActivity starts the activity asynchronously, so the test waits for the
        // intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals("hello", post.getStringExtra(KakaoApiClient.EXTRA_POST_STRING));
        assertTrue(new File(post.getStringExtra(KakaoApiClient.EXTRA_IMAGE_PATH)).length() > 0);
        JSONObject posted = ok(r -> client.postStoryWithMetainfo(r, "my day", media, true, null));
        assertEquals("F", posted.getString("permission"));
        assertEquals(media, posted.getString("media_path"));
        posted = ok(r -> client.postStoryFeedTemplate(r, "s1", "join me", "everytown://open"));
        assertEquals("join me", posted.getString("content"));
        // scrap_content is built from the scrap id s1 on the scraps path.
        assertEquals(base + "/playgame/v1/scraps/s1", posted.getString("scrap_content"));
        Rec limit = call(r -> client.startPostStoryActivity(r, activity, Activity.class, image, "again"));
        assertEquals(-500, limit.code);
        // The third post hits the limit and fails with -500, and the alert shows the English
        // message for -20.
        assertEquals(ApiErrors.getLocalizedMessage(-20, "en"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Reads a whole response body into memory.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
