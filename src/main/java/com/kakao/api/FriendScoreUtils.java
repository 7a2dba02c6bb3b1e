/*
 * Sorts and ranks friend leaderboard JSON and merges fresh score data into the leaderboard that
 * SessionPreferences holds as a JSON string. sortDescending orders entries by an integer field,
 * and addRanks then writes 1-based positions into them; applyUpdatedScores and sortFriendsResponse
 * both use this pair on the app_friends list. mergeUserEntries replaces each entry whose user_id
 * matches with a union of its fields and the new fields. mergeIntoCachedFriends applies that merge
 * to both the cached app_friends and friends lists. Every public method returns its result without
 * storing it back into the cache.
 */
package com.kakao.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendScoreUtils {
    /**
     * Rank is the position in the given order, so the input must already be sorted. Ties still get
     * distinct ranks: scores 9, 7, 7 become ranks 1, 2, 3. The rank field is written into the
     * existing objects, so the input array sees it too.
     */
    private static JSONArray addRanks(JSONArray orderScores) throws JSONException {
        JSONArray rankScores = new JSONArray();
        for (int i = 0; i < orderScores.length(); i++) {
            JSONObject score = orderScores.getJSONObject(i);
            score.put("rank", i + 1);
            rankScores.put(score);
        }

        return rankScores;
    }

    /**
     * optInt turns a missing key or a non-numeric value into 0, so such entries sink below
     * positive scores. Sorting happens on a separate list, so the input array keeps its order.
     * Collections.sort is stable, so equal values stay in input order; for example, values 5, 9, 7
     * come out as 9, 7, 5. Every element must be a JSON object, or getJSONObject throws.
     */
    public static JSONArray sortDescending(JSONArray jsonArray, final String key) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++){
            list.add(jsonArray.getJSONObject(i));
        }

        Collections.sort(list, new Comparator<JSONObject>() {
            private int compareByKey(JSONObject a, JSONObject b) {
                int lval = a.optInt(key);
                int rVal = b.optInt(key);
                // Right minus left puts the larger value first.
                return rVal - lval;
            }

            @Override
            public int compare(JSONObject a, JSONObject b) {
                return compareByKey(a, b);
            }
        });

        return new JSONArray(list);
    }

    /**
     * userId must be non-null because equals is called on it. Every entry whose user_id matches,
     * duplicates included, is replaced by a new object holding the entry's fields overwritten by
     * newResultData's. For example, {user_id:a, score:3, nickname:x} merged with {score:5} becomes
     * {user_id:a, score:5, nickname:x}. The array is changed in place and also returned.
     */
    static JSONArray mergeUserEntries(JSONArray existingEntries, String userId, JSONObject newResultData) throws JSONException {
        // a missing list stays missing; callers skip null results
        if (existingEntries == null) {
            return null;
        }
        for (int i = 0; i < existingEntries.length(); i++) {
            JSONObject score = existingEntries.getJSONObject(i);
            String id = score.optString("user_id");
            if (userId.equals(id)) {
                // merge result
                JSONObject merged = new JSONObject();
                // newResultData is copied second, so its values win over the cached ones for
                // shared keys.
                for (JSONObject obj : new JSONObject[] { score, newResultData } ) {
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = (String)keys.next();
                        Object value = obj.get(key);
                        merged.put(key, value);
                    }
                }

                existingEntries.put(i, merged);
            }
        }

        return existingEntries;
    }

    /**
     * Throws JSONException if there is no cached string or it is not valid JSON. A list missing from
     * the cache stays missing. The merged object is only returned; nothing here writes it back.
     */
    public static JSONObject mergeIntoCachedFriends(String userId, JSONObject newResultData) throws JSONException {
        String cache = SessionPreferences.getInstance().getLeaderboardCache();
        if (cache == null) throw new JSONException("No leaderboard cache.");
        JSONObject cachedLeaderboard = new JSONObject(cache);
        // The same user's data is merged into both lists. A list absent from the cache yields null
        // and is left out of the put calls below.
        JSONArray appFriendUpdated = mergeUserEntries(cachedLeaderboard.optJSONArray("app_friends"), userId, newResultData);
        JSONArray nonAppFriendUpdated = mergeUserEntries(cachedLeaderboard.optJSONArray("friends"), userId, newResultData);

        if (appFriendUpdated != null) {
            cachedLeaderboard.put("app_friends", appFriendUpdated);
        }
        if (nonAppFriendUpdated != null) {
            cachedLeaderboard.put("friends", nonAppFriendUpdated);
        }

        return cachedLeaderboard;
    }

    /**
     * Requires the response to carry an updated_score object and the cache to hold an app_friends
     * array, since both are dereferenced directly. Scores only rise here: a cached 100 with a
     * server 120 becomes 120, but a server 90 leaves 100. The list is then re-sorted and
     * re-ranked, and the result is returned but not saved.
     */
    public static JSONObject applyUpdatedScores(JSONObject response) throws JSONException {
        JSONObject updateScores = response.optJSONObject("updated_score");
        // Raise cached app friend scores to any higher score returned by the server
        JSONObject cachedFriendScores = new JSONObject(SessionPreferences.getInstance().getLeaderboardCache());
        JSONArray appFriendScores = cachedFriendScores.optJSONArray("app_friends");

        for (int i = 0; i < appFriendScores.length(); i++) {
            JSONObject friendScore = appFriendScores.getJSONObject(i);
            String key = friendScore.optString("user_id");

            if (updateScores.has(key) &&
                updateScores.optInt(key) > friendScore.optInt("season_score")) {
                // update the friend score with the one that was returned
                friendScore.put("season_score", updateScores.optInt(key));
                // friendScore is already the element at i, so this put leaves the array as it was;
                // the put above has already updated the object.
                appFriendScores.put(i, friendScore);
            }
        }

        // Re-sort & append ranks
        appFriendScores = sortDescending(appFriendScores, "season_score");
        appFriendScores  = addRanks(appFriendScores);
        cachedFriendScores.put("app_friends", appFriendScores);

        return cachedFriendScores;
    }

    /**
     * Builds a new top-level object. app_friends is sorted by season_score descending and ranked,
     * friends is passed through ApiUtils.sortJsonArray on nickname, and every other key is copied
     * across unchanged. Ranks are also written into the response's own entry objects. getJSONArray
     * throws if either list key holds something other than an array.
     */
    public static JSONObject sortFriendsResponse(JSONObject response) throws JSONException {
        JSONObject sorted = new JSONObject();

        Iterator<?> keys = response.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            if (key.equals("app_friends")) {
                // append rank after sorting
                JSONArray appFriends = response.getJSONArray(key);
                appFriends = sortDescending(appFriends, "season_score");
                appFriends = addRanks(appFriends);
                sorted.put(key, appFriends);
            } else if (key.equals("friends")) {
                JSONArray noAppFriends = response.getJSONArray(key);
                noAppFriends = ApiUtils.sortJsonArray(noAppFriends, "nickname");
                sorted.put(key, noAppFriends);
            } else {
                sorted.put(key, response.opt(key));
            }
        }

        return sorted;
    }
}
