/*
 * Exercises GameApi, FriendScoreUtils and the request dispatchers against KakaoServer through the
 * KakaoTestBase helpers, with several accounts signing in one after another inside a single test.
 * Each test builds the server state it needs first: play signs an account in, loads its game user,
 * spends a heart and posts a stage score, so later sign-ins see that account as an app friend with
 * a rank. SessionPreferences keeps the leaderboard cache between calls, so order matters. loadUser
 * has to come before any gated game call, and loadFriends has to come before an invite's send time
 * can be merged into the cache.
 */
package com.kakao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.KakaoServer;

public class GameApiTest extends KakaoTestBase {

    /**
     * Runs one account's game session through the loadUser gate, hearts, best scores, friend
     * ranking and removal of the cached leaderboard.
     */
    @Test
    public void userScoresAndFriends() throws Exception {
        // carol signs in but never loads a game user, so in alice's loadFriends she appears under
        // friends and not under app_friends.
        login("carol"); // a friend without the game
        String bob = login("bob");
        // These calls all need a loaded game user, and each must fail with NO_GAME_ME_ERROR until
        // loadUser has run for the signed-in account.
        Call[] gated = {h -> game.useHeart(h, 1), h -> game.updateMe(h, 1, 1, null, null),
                h -> game.updateResult(h, "stage", 1, 0, null, null), h -> game.updateResults(h, new HashMap<>(), 0, null, null),
                h -> game.blockMessage(h, true), h -> game.acceptMessage(h, "m1"), game::acceptAllMessages, game::deleteMe,
                h -> game.sendLinkGameMessage(ctx, h, "1", "t", "hi", 1, null, null), h -> game.sendInviteLinkGameMessage(ctx, h, "1", "t", null)};
        for (Call c : gated) assertEquals(GameApi.NO_GAME_ME_ERROR, call(c).code); // before loadUser
        assertEquals(bob, ok(game::loadUser).getString("user_id"));
        // useHeart reports what is left: one heart spent from KakaoServer.HEARTS leaves HEARTS -
        // 1.
        assertEquals(KakaoServer.HEARTS - 1, ok(h -> game.useHeart(h, 1)).getInt("heart"));
        // best_score keeps the highest score sent so far, so the 20 that follows the 30 still
        // leaves 30.
        assertEquals(30, ok(h -> game.updateResult(h, "stage", 30, 5, null, null)).getInt("best_score"));
        // the update token use_heart gave is spent: the next result goes without it
        assertEquals(30, ok(h -> game.updateResult(h, "stage", 20, 5, null, null)).getInt("best_score"));
        // dave's 60 is above bob's 30, which is why alice sees dave at rank 1 and bob at rank 2.
        play("dave", 60);

        login("alice");
        KakaoServer.setClockAhead(3 * 3600); // the device's clock is three hours slow
        assertEquals(base + "/game/lb", ok(game::loadUser).getString("api_domain"));
        String reset = ok(game::requestGame).getString("next_score_reset_time"); // at +09:00, not the device's zone
        // Worked example: with the reset at epoch second R and the device clock at T, the server
        // reads T + 10800, so the time left is R - T - 10800. The assertion allows two seconds of
        // drift.
        double left = OffsetDateTime.parse(reset).toEpochSecond() - System.currentTimeMillis() / 1000.0 - 3 * 3600;
        assertEquals(left, SessionPreferences.getInstance().getSecondsUntilScoreReset(), 2);
        // The call is logged under the /game/lb prefix that loadUser returned, not under the
        // default game path.
        assertTrue(KakaoServer.log.contains("GET /game/lb/game.json")); // the api_domain takes the calls after loadUser
        JSONObject friends = ok(game::loadFriends);
        assertEquals("dave 1 bob 2", entry(friends, 0) + " " + entry(friends, 1));
        // carol, who has no game user, is the only plain friend and sits at index 0.
        assertEquals("carol", friends.getJSONArray("friends").getJSONObject(0).getString("nickname"));
        ok(h -> game.useHeart(h, 2));
        HashMap<String, Integer> scores = new HashMap<>(Map.of("stage", 50, "bonus", 7));
        // Both scores go in one request, and the bonus board's best score of 7 comes back in
        // best_scores.
        assertEquals(7, ok(h -> game.updateResults(h, scores, 3, null, null)).getJSONObject("best_scores").getInt("bonus"));
        JSONArray board = ok(h -> game.loadLeaderboard(h, "stage")).getJSONArray("scores");
        // alice's 50 falls between dave's 60 and bob's 30, so she is at index 1 with rank 2.
        assertEquals("alice 2", board.getJSONObject(1).getString("nickname") + " " + board.getJSONObject(1).getInt("rank"));
        JSONObject me = ok(h -> game.updateMe(h, 9, 8, "pub".getBytes(), null)); // encrypted with the server time, read back
        // updateMe sets the heart count outright to 9 rather than adding to it.
        assertEquals(9, me.getInt("heart"));
        assertEquals(Base64.encodeToString("pub".getBytes(), Base64.NO_WRAP), me.getString("public_data"));

        // bob beats dave; within the caching interval alice's loadFriends asks only for the changed scores
        play("bob", 80);
        login("alice");
        ok(game::loadUser);
        friends = ok(game::loadFriends);
        // The friends/scores path carries only the changed scores that alice's cached list is
        // patched with.
        assertTrue(KakaoServer.log.contains("GET /game/lb/friends/scores.json"));
        // bob's 80 now passes dave's 60, so the two swap ranks.
        assertEquals("bob 1 dave 2", entry(friends, 0) + " " + entry(friends, 1));
        ok(game::deleteMe);
        // deleteMe drops the cached leaderboard key from SessionPreferences.
        assertFalse(SessionPreferences.getInstance().contains("LeaderboardCache_1.3.2"));
    }

    /**
     * Sends heart and data messages, an image message and an invite, then checks bob's inbox, the
     * heart totals and the invite records on both ends.
     */
    @Test
    public void messagesAndInvites() throws Exception {
        String carol = login("carol");
        String bob = play("bob", 10);
        String alice = play("alice", 20);
        // a heart and data to bob, before any friends list is cached; then with an image
        assertEquals(bob, ok(h -> game.sendLinkGameMessage(ctx, h, bob, "t1", "thanks", 1, "gift".getBytes(), null)).getString("receiver_id"));
        Map<String, Object> meta = new HashMap<>(Map.of("image", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        ok(h -> game.sendLinkGameMessage(ctx, h, bob, "t1", "look", 2, null, meta));
        // A 21-byte data payload is refused with HTTP 400 and code -12; call exposes the failure
        // that ok would not accept.
        Rec big = call(h -> game.sendLinkGameMessage(ctx, h, bob, "t1", "x", 1, new byte[21], null));
        assertEquals("400 -12", big.http + " " + big.code);
        // with the friends list cached, the invite's send time is merged into carol's entry
        ok(game::loadFriends);
        String at = ok(h -> game.sendInviteLinkGameMessage(ctx, h, carol, "t2", null)).getString("message_sent_at");
        // Reads the cache straight from SessionPreferences to confirm the merge wrote carol's
        // entry at index 0 of friends.
        JSONObject cached = new JSONObject(SessionPreferences.getInstance().getLeaderboardCache()).getJSONArray("friends").getJSONObject(0);
        assertEquals(at, cached.getString("last_message_sent_at"));
        // Only carol was invited, so the invited count is 1.
        assertEquals(1, ok(client::requestInvitationEvent).getJSONObject("invitation_event").getInt("invited_count"));
        assertEquals(carol, ok(client::requestInvitationStates).getJSONArray("invitation_states").getJSONObject(0).getString("user_id"));

        login("bob");
        ok(game::loadUser);
        // bob's inbox lists the data message first and the image message second, in the order they
        // were sent.
        JSONArray inbox = ok(game::loadMessages).getJSONArray("messages");
        assertEquals(Base64.encodeToString("gift".getBytes(), Base64.NO_WRAP), inbox.getJSONObject(0).getString("data"));
        assertTrue(inbox.getJSONObject(1).getJSONObject("metainfo").getString("imageUrl").startsWith(base + "/dn/"));
        int hearts = KakaoServer.HEARTS - 1;
        assertEquals(hearts + 1, ok(h -> game.acceptMessage(h, inbox.getJSONObject(0).getString("id"))).getInt("heart"));
        // bob started at HEARTS - 1 after play. Accepting the one-heart message gives HEARTS, and
        // accepting the rest adds the two-heart image message for HEARTS + 2.
        assertEquals(hearts + 3, ok(game::acceptAllMessages).getInt("heart"));
        assertTrue(ok(h -> game.blockMessage(h, true)).getBoolean("block_message"));
        // an image upload that fails (its token refresh refused) still reaches the caller
        client.setTokens("at-unknown", "rt-unknown");
        meta.put("image", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertEquals(400, call(h -> game.sendLinkGameMessage(ctx, h, alice, "t1", "hi", 1, null, meta)).http);

        login("carol");
        // alice's invite is what carol reads back as her invitation sender.
        assertEquals(alice, ok(client::requestInvitationSender).getJSONArray("invitation_sender").getJSONObject(0).getString("user_id"));
    }

    /**
     * Sends a game request with only a refresh token, then makes the refresh itself fail with the
     * auth host down.
     */
    @Test
    public void refreshWithoutAccessToken() throws Exception {
        String alice = login("alice");
        String rt = TokenManager.getInstance().getRefreshToken();
        // with no access token, a call with no parameters is made once the refresh gives one
        client.setTokens(null, rt);
        assertEquals(alice, ok(h -> ApiRequestDispatcher.requestGameApi(ApiRequest.HttpMethod.Get, ApiUrls.getJsonFileName("user"), h, null, false)).getString("user_id"));
        // the auth host down: the caller hears of it, once
        client.setTokens(null, rt);
        KakaoServer.takeAuthDown();
        // The 503 from the refresh reaches the caller as the call's HTTP status.
        assertEquals(503, call(game::loadUser).http);
    }

    /**
     * Checks the pure sorting and merging helpers on hand-written JSON, feeding each result into
     * the cache for the next step.
     */
    @Test
    public void friendScoreSortingAndMerging() throws Exception {
        JSONObject sorted = FriendScoreUtils.sortFriendsResponse(new JSONObject("{\"status\":0,\"friends\":[{\"nickname\":\"b\"},{\"nickname\":\"a\"}],"
                + "\"app_friends\":[{\"user_id\":\"1\",\"season_score\":5},{\"user_id\":\"2\",\"season_score\":9},{\"user_id\":\"3\",\"season_score\":5}]}"));
        // Worked example: the scores 5, 9 and 5 sort to user 2 first, then users 1 and 3, who tie
        // at 5 and take ranks 2 and 3 in their original order.
        assertEquals("2:1 1:2 3:3", ranks(sorted)); // ties keep their order and still get their own ranks
        // Plain friends are ordered by nickname, so "a" comes before "b".
        assertEquals("a", sorted.getJSONArray("friends").getJSONObject(0).getString("nickname"));
        SessionPreferences.getInstance().setLeaderboardCache(sorted);
        JSONObject raised = FriendScoreUtils.applyUpdatedScores(new JSONObject("{\"updated_score\":{\"3\":12,\"2\":1}}"));
        // With user 3 raised to 12, the order becomes 12, 9, 5. User 2's update to 1 is ignored
        // because it is lower than the 9 already held.
        assertEquals("3:1 2:2 1:3", ranks(raised)); // 3 is raised to 12; 2 is not lowered to 1
        SessionPreferences.getInstance().setLeaderboardCache(raised);
        JSONObject one = FriendScoreUtils.mergeIntoCachedFriends("1", new JSONObject("{\"season_score\":7,\"blocked\":true}"))
                .getJSONArray("app_friends").getJSONObject(2);
        // User 1's new 7 is still below 9 and 12, so rank 3 stands, and the new blocked field is
        // added to the entry.
        assertEquals("7 3 true", one.getInt("season_score") + " " + one.getInt("rank") + " " + one.getBoolean("blocked")); // new values win
    }

    /**
     * Formats app_friends as space-separated "id:rank" pairs in list order.
     */
    static String ranks(JSONObject friends) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < friends.getJSONArray("app_friends").length(); i++) {
            JSONObject f = friends.getJSONArray("app_friends").getJSONObject(i);
            s.append(i == 0 ? "" : " ").append(f.getString("user_id")).append(':').append(f.getInt("rank"));
        }
        return s.toString();
    }

    /** The account signs in, loads its game user, spends a heart and sends a score; returns its user id. */
    String play(String account, int score) throws Exception {
        String id = login(account);
        ok(game::loadUser);
        ok(h -> game.useHeart(h, 1));
        ok(h -> game.updateResult(h, "stage", score, 1, null, null));
        return id;
    }

    /**
     * Formats one app friend as its nickname and rank.
     */
    static String entry(JSONObject friends, int i) throws Exception {
        JSONObject f = friends.getJSONArray("app_friends").getJSONObject(i);
        return f.getString("nickname") + " " + f.getInt("rank");
    }
}
