/*
 * Client for the game server's endpoints: each public method gathers form parameters and hands
 * them to ApiRequestDispatcher.requestGameApi, which reports back through the caller's
 * ResponseHandler. Methods that change server state first call ensureGameMe, which stops with
 * error 11 unless a gameMe response is stored in SessionPreferences. They then attach a ts value
 * encrypted from the stored server timestamp, and encrypt scores, hearts, exp and data blobs
 * against that same timestamp. sendLinkGameMessage may upload an image first and finish the send
 * from the upload's success callback. loadFriends chooses between an incremental score request and
 * a full friends request depending on the leaderboard cache state.
 */
package com.kakao.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.ApiRequest.HttpMethod;
import com.kakao.api.util.StringUtils;

public class GameApi {
    /**
     * Error code that ensureGameMe hands to onError when no gameMe response is stored.
     */
    public static final int NO_GAME_ME_ERROR = 11;

    /**
     * Largest data payload, in bytes, that sendLinkGameMessage accepts. An array of 0 bytes or of
     * more than 20 bytes fails with HTTP 400 and code -12.
     */
    private static final int MAX_DATA_LENGTH = 20;
    private static GameApi instance = null;

    /**
     * Created lazily on first call. The recheck under the class lock keeps two racing first
     * callers from both constructing an instance.
     */
    public static GameApi getInstance() {
        if(instance == null) {
            synchronized(GameApi.class) {
                if(instance == null)
                    instance = new GameApi();
            }
        }

        return instance;
    }

    private void loadFriendScores(ResponseHandler responseHandler, long leaderboardUpdatedAt) {
        Logger.getInstance().debug("friends/scores");

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // The cache time is kept in milliseconds but sent in whole seconds, truncated: 12,345 ms
        // goes out as "12". Despite the name postParams, these go with a GET.
        postParams.add(new BasicNameValuePair("leaderboard_updated_at", Long.toString(leaderboardUpdatedAt/1000)));
        ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonPath("friends", "scores"), responseHandler, postParams, false);
    }

    private void uploadImage(ResponseHandler responseHandler, Bitmap image) {
        Logger.getInstance().debug("uploadImageForLinkMessage");

        // Posts the bitmap to the upload endpoint. sendLinkGameMessage reads access_key and
        // info.original.filename from the reply to build a CDN URL.
        ApiRequestManager.uploadImage(HttpMethod.Post, ApiUrls.getPath("upload", "game-sdk"), responseHandler, image, false);
    }

    /**
     * Returns true only when a non-empty gameMe is stored. On failure it calls onError directly on
     * the calling thread, with HTTP status 0, instead of posting a message, so the handler runs
     * before the public method returns.
     */
    private boolean ensureGameMe(ResponseHandler handler) {
        if(!StringUtils.isEmpty(SessionPreferences.getInstance().getLeaderboardMe()))
            return true;

        handler.onError(0, NO_GAME_ME_ERROR, ApiErrors.createError(NO_GAME_ME_ERROR, "You don't have gameMe response."));

        return false;
    }

    /**
     * The caller's metaInfo map is modified. executeurl is removed and its value copied into the
     * three platform app-param keys, or "" goes into each when it is absent or empty; image is
     * removed later. With an image, the upload runs first and the message is posted from its
     * success callback; without one, the message is posted at once.
     */
    public void sendLinkGameMessage(final Context context, final ResponseHandler responseHandler, final String receiverId, final String templateId, final String gameMsg, final int heart, final byte[] data, Map<String, Object> metaInfo) {
        Logger.getInstance().debug("sendLinkGameMessage");

        if(!ensureGameMe(responseHandler))
            return;

        if(metaInfo == null) {
            metaInfo = new HashMap<String, Object>();
            metaInfo.put("iphoneAppParam", "");
            metaInfo.put("ipadAppParam", "");
            metaInfo.put("androidAppParam", "");
        } else {
            String url = (String)metaInfo.get("executeurl");
            if(!StringUtils.isEmpty(url)) {
                metaInfo.put("iphoneAppParam", url);
                metaInfo.put("ipadAppParam", url);
                metaInfo.put("androidAppParam", url);
                metaInfo.remove("executeurl");
            } else {
                metaInfo.put("iphoneAppParam", "");
                metaInfo.put("ipadAppParam", "");
                metaInfo.put("androidAppParam", "");
            }
        }

        // A value stored under image must be a Bitmap, or this cast throws.
        final Bitmap img = (Bitmap)metaInfo.get("image");
        final Map<String, Object> metaInfoUrl = metaInfo;

        // A present image chooses the upload path.
        if(img != null) {
            uploadImage(new ResponseHandler(responseHandler.getContext()) {
                @Override
                protected void onError(int httpStatus, int code, JSONObject resEx) {
                    // Upload failures are forwarded as messages, so the caller's handler receives
                    // them through its own message queue.
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, code, resEx));
                }

                @Override
                protected void onSuccess(int httpStatus, int code, JSONObject res) {
                    // The server time is read when the upload finishes, so ts, heart and data are
                    // encrypted against the timestamp stored at that moment.
                    String serverTime = SessionPreferences.getInstance().getServerTimestamp();

                    ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

                    String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
                    if(ts != null && ts.length() > 0)
                        postParams.add(new BasicNameValuePair("ts", ts));

                    String heartStr = SessionPreferences.getInstance().encryptString(Integer.toString(heart), serverTime);
                    if(heartStr != null && heartStr.length() > 0)
                        postParams.add(new BasicNameValuePair("heart", heartStr));

                    // In this branch the size check comes after the image upload has already
                    // completed.
                    if(data != null) {
                        if(data.length > 0 && data.length <= MAX_DATA_LENGTH) {
                            String dataStr = SessionPreferences.getInstance().encryptToBase64(data, data.length, serverTime);
                            if(dataStr != null && dataStr.length() > 0)
                                postParams.add(new BasicNameValuePair("data", dataStr));
                        } else {
                            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_BAD_REQUEST, -12, new JSONObject()));
                            return;
                        }
                    }

                    // Removed so the Bitmap is not serialized into the metainfo JSON; the image
                    // URL and size below take its place.
                    metaInfoUrl.remove("image");

                    // Without both keys the upload reply is treated as a failure, and the caller
                    // gets MSG_ERROR with status 200, code -500 and the raw reply.
                    if(res.has("access_key") && res.has("info")) {
                        String accessKey = null;
                        String fileName = null;
                        try {
                            accessKey = res.getString("access_key");
                            JSONObject info = res.getJSONObject("info");
                            JSONObject original = info.getJSONObject("original");
                            fileName = original.getString("filename");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Example: access key k and filename a.png give the CDN base followed by
                        // /k/a.png.
                        String imageUrl = ServerUrls.buildCdnUrl() + "/" + accessKey + "/" + fileName;
                        metaInfoUrl.put("imageUrl", imageUrl);
                        metaInfoUrl.put("imageHeight", img.getHeight());
                        metaInfoUrl.put("imageWidth", img.getWidth());
                        postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonString(metaInfoUrl)));
                        postParams.add(new BasicNameValuePair("game_msg", gameMsg));
                        postParams.add(new BasicNameValuePair("template_id", templateId));
                        postParams.add(new BasicNameValuePair("receiver_id", receiverId));
                        postParams.add(new BasicNameValuePair("appver", Integer.toString(ApiUtils.getVersionCode(context))));
                        Logger.getInstance().debug(postParams.toString());

                        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("messages_v3", "game"), responseHandler, postParams, false);
                    } else {
                        responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_OK, -500, res));
                    }
                }
            }, img);
        } else {
            // Same parameters as the upload path minus the image fields. heart is sent whatever
            // its value, unlike updateMe, which skips non-positive counts.
            String serverTime = SessionPreferences.getInstance().getServerTimestamp();

            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

            String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
            if(ts != null && ts.length() > 0)
                postParams.add(new BasicNameValuePair("ts", ts));

            String heartStr = SessionPreferences.getInstance().encryptString(Integer.toString(heart), serverTime);
            if(heartStr != null && heartStr.length() > 0)
                postParams.add(new BasicNameValuePair("heart", heartStr));

            if(data != null) {
                if(data.length > 0 && data.length <= MAX_DATA_LENGTH) {
                    String dataStr = SessionPreferences.getInstance().encryptToBase64(data, data.length, serverTime);
                    if(dataStr != null && dataStr.length() > 0)
                        postParams.add(new BasicNameValuePair("data", dataStr));
                } else {
                    // Returns without sending anything; the caller gets MSG_ERROR with status 400
                    // and code -12.
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_BAD_REQUEST, -12, new JSONObject()));
                    return;
                }
            }

            // metaInfo still holds whatever non-image entries the caller passed, alongside the
            // app-param keys set above.
            postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonString(metaInfo)));
            postParams.add(new BasicNameValuePair("game_msg", gameMsg));
            postParams.add(new BasicNameValuePair("template_id", templateId));
            postParams.add(new BasicNameValuePair("receiver_id", receiverId));
            postParams.add(new BasicNameValuePair("appver", Integer.toString(ApiUtils.getVersionCode(context))));
            Logger.getInstance().debug(postParams.toString());

            ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("messages_v3", "game"), responseHandler, postParams, false);
        }
    }

    /**
     * metainfo is optional here and no hearts or data are sent; the stored server time is used
     * only for ts.
     */
    public void sendInviteLinkGameMessage(Context context, ResponseHandler responseHandler, String receiverId, String templateId, Map<String, Object> metaInfo) {
        Logger.getInstance().debug("sendInviteLinkGameMessage");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        if(metaInfo != null)
            postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonString(metaInfo)));

        postParams.add(new BasicNameValuePair("receiver_id", receiverId));
        postParams.add(new BasicNameValuePair("template_id", templateId));
        postParams.add(new BasicNameValuePair("appver", Integer.toString(ApiUtils.getVersionCode(context))));

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if(ts != null && ts.length() > 0)
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("messages_v3", "invite"), responseHandler, postParams, false);
    }

    /**
     * No gameMe check, so this and the other plain GET loaders can run before any gameMe is
     * stored.
     */
    public void requestGame(ResponseHandler responseHandler) {
        Logger.getInstance().debug("game");

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonFileName("game"), responseHandler, postParams, false);
    }

    public void useHeart(ResponseHandler responseHandler, int heartCount) {
        Logger.getInstance().debug("useHeart");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        // A negative count drops the parameter entirely, so -1 sends only ts. heart_count goes
        // unencrypted, unlike hearts elsewhere.
        if(heartCount >= 0) {
            postParams.add(new BasicNameValuePair("heart_count", Integer.toString(heartCount)));
        }

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if (ts != null && !TextUtils.isEmpty(ts))
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "use_heart"), responseHandler, postParams, false);
    }

    public void updateMe(ResponseHandler responseHandler, int heart, int currentHeart, byte[] publicData, byte[] privateData) {
        Logger.getInstance().debug("updateMe");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        // Sent as a POST carrying _method=put to request a PUT.
        postParams.add(new BasicNameValuePair("_method", "put"));

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if (ts != null && !TextUtils.isEmpty(ts))
            postParams.add(new BasicNameValuePair("ts", ts));

        // Only positive counts are sent, so 0 cannot be set through this call; the same holds for
        // currentHeart.
        if(heart > 0) {
            String heartStr = SessionPreferences.getInstance().encryptString(Integer.toString(heart), serverTime);
            if(heartStr != null && !TextUtils.isEmpty(heartStr))
                postParams.add(new BasicNameValuePair("heart", heartStr));
        }

        if(currentHeart > 0) {
            String heartStr = SessionPreferences.getInstance().encryptString(Integer.toString(currentHeart), serverTime);
            if(heartStr != null && !TextUtils.isEmpty(heartStr))
                postParams.add(new BasicNameValuePair("current_heart", heartStr));
        }

        // A non-null array is sent even when empty; only null leaves the field out.
        if(publicData != null) {
            String dataStr = SessionPreferences.getInstance().encryptToBase64(publicData, publicData.length, serverTime);
            if(dataStr != null && dataStr.length() > 0)
                postParams.add(new BasicNameValuePair("public_data", dataStr));
        }

        if(privateData != null) {
            String dataStr = SessionPreferences.getInstance().encryptToBase64(privateData, privateData.length, serverTime);
            if(dataStr != null && dataStr.length() > 0)
                postParams.add(new BasicNameValuePair("private_data", dataStr));
        }

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "update"), responseHandler, postParams, false);
    }

    public void loadLeaderboard(ResponseHandler responseHandler, String leaderboardKey) {
        Logger.getInstance().debug("loadLeaderboard");

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonPath("leaderboards", leaderboardKey), responseHandler, postParams, false);
    }

    public void updateResult(ResponseHandler responseHandler, String leaderboardKey, int score, int exp, byte[] publicData, byte[] privateData) {
        Logger.getInstance().debug("updateResult");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if (ts != null && !TextUtils.isEmpty(ts))
            postParams.add(new BasicNameValuePair("ts", ts));

        // A stored update token, when present, goes with every result upload.
        String updateToken = SessionPreferences.getInstance().getLeaderboardUpdateToken();
        if(updateToken != null && !TextUtils.isEmpty(updateToken)) {
            postParams.add(new BasicNameValuePair("update_token", updateToken));
        }

        if(leaderboardKey != null)
            postParams.add(new BasicNameValuePair("leaderboard_key", leaderboardKey));

        // Zero or negative scores and exp are left out rather than sent.
        if(score > 0) {
            String scoreStr = SessionPreferences.getInstance().encryptString(Integer.toString(score), serverTime);
            if(scoreStr != null && !TextUtils.isEmpty(scoreStr))
                postParams.add(new BasicNameValuePair("score", scoreStr));
        }

        if(exp > 0) {
            String expStr = SessionPreferences.getInstance().encryptString(Integer.toString(exp), serverTime);
            if(expStr != null && !TextUtils.isEmpty(expStr))
                postParams.add(new BasicNameValuePair("exp", expStr));
        }

        if(publicData != null) {
            // Logs the unencrypted bytes, Base64-encoded, at debug level before they are
            // encrypted.
            Logger.getInstance().debug("updatedMe publicData:" + Base64.encodeToString(publicData, Base64.DEFAULT));
            String dataStr = SessionPreferences.getInstance().encryptToBase64(publicData, publicData.length, serverTime);
            if(dataStr != null && !TextUtils.isEmpty(dataStr))
                postParams.add(new BasicNameValuePair("public_data", dataStr));
        }

        if(privateData != null) {
            Logger.getInstance().debug("updatedMe privateData:" + Base64.encodeToString(privateData, Base64.DEFAULT));
            String dataStr = SessionPreferences.getInstance().encryptToBase64(privateData, privateData.length, serverTime);
            if(dataStr != null && !TextUtils.isEmpty(dataStr))
                    postParams.add(new BasicNameValuePair("private_data", dataStr));
        }

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "update_result"), responseHandler, postParams, false);
    }

    public void updateResults(ResponseHandler responseHandler, HashMap<String, Integer> scores, int exp, byte[] publicData, byte[] privateData) {
        Logger.getInstance().debug("updateResults");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if (ts != null && !TextUtils.isEmpty(ts))
            postParams.add(new BasicNameValuePair("ts", ts));

        String updateToken = SessionPreferences.getInstance().getLeaderboardUpdateToken();
        if(updateToken != null && !TextUtils.isEmpty(updateToken)) {
            postParams.add(new BasicNameValuePair("update_token", updateToken));
        }

        // Each map entry becomes its own form field keyed by leaderboard: {stage1: 300} sends
        // scores[stage1] holding the encrypted "300". Entries with an empty key are skipped.
        // HashMap order is unspecified, so field order can vary between calls.
        Iterator<Map.Entry<String, Integer>> it = scores.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> kv = it.next();

            String leaderboardKey = kv.getKey();
            String scoreStr = kv.getValue().toString();

            if(leaderboardKey != null && !TextUtils.isEmpty(leaderboardKey) && scoreStr != null && !TextUtils.isEmpty(scoreStr)) {
                String scoreVal = SessionPreferences.getInstance().encryptString(scoreStr, serverTime);
                if(scoreVal != null && !TextUtils.isEmpty(scoreVal)) {
                    postParams.add(new BasicNameValuePair(String.format("scores[%s]", leaderboardKey), scoreVal));
                }
            }
        }

        if(exp > 0) {
            String expStr = SessionPreferences.getInstance().encryptString(Integer.toString(exp), serverTime);
            if(expStr != null && !TextUtils.isEmpty(expStr))
                postParams.add(new BasicNameValuePair("exp", expStr));
        }

        if(publicData != null) {
            String dataStr = SessionPreferences.getInstance().encryptToBase64(publicData, publicData.length, serverTime);
            if(dataStr != null && !TextUtils.isEmpty(dataStr))
                postParams.add(new BasicNameValuePair("public_data", dataStr));
        }

        if(privateData != null) {
            String dataStr = SessionPreferences.getInstance().encryptToBase64(privateData, privateData.length, serverTime);
            if(dataStr != null && dataStr.length() > 0)
                postParams.add(new BasicNameValuePair("private_data", dataStr));
        }

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "update_results"), responseHandler, postParams, false);
    }

    public void blockMessage(ResponseHandler responseHandler, boolean block) {
        Logger.getInstance().debug("blockMessage");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Sent as the text true or false.
        postParams.add(new BasicNameValuePair("block", String.valueOf(block)));

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if(ts != null && ts.length() > 0)
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "block_message"), responseHandler, postParams, false);
    }

    public void loadUser(ResponseHandler responseHandler) {
        Logger.getInstance().debug("user");

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonFileName("user"), responseHandler, postParams, false);
    }

    public void acceptMessage(ResponseHandler responseHandler, String id) {
        Logger.getInstance().debug("acceptMessage");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // A single id, sent in the array form ids[].
        postParams.add(new BasicNameValuePair("ids[]", id));

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if(ts != null && ts.length() > 0)
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("messages", "accept"), responseHandler, postParams, false);
    }

    public void loadFriends(final ResponseHandler responseHandler) {
        Logger.getInstance().debug("friends");

        // Wraps the caller's handler. A reply lacking both friend lists is only logged, and both
        // success and error are forwarded by message.
        ResponseHandler handler = new ResponseHandler(responseHandler.getContext()) {
            @Override
            protected void onError(int httpStatus, int code, JSONObject response) {
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, code, response));
            }

            @Override
            protected void onSuccess(int httpStatus, int code, JSONObject response) {
                if(!response.has("app_friends") && !response.has("friends"))
                    Logger.getInstance().error("friends info is null.");

                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, httpStatus, code, response));
            }
        };

        // The incremental friends/scores route is taken only when all three tests hold. The cache
        // must have been updated within the caching interval, where the absolute difference also
        // admits a stored time ahead of the clock. The cache entry must exist, and time must
        // remain before the score reset. Example: an interval of 60,000 ms and a cache updated
        // 30,000 ms ago pass the first test. Otherwise the full friend list is requested.
        if (Math.abs(SessionPreferences.getInstance().getLeaderboardCacheUpdatedAt() - System.currentTimeMillis()) < SessionPreferences.getInstance().getLeaderboardCachingInterval() &&
            SessionPreferences.getInstance().contains("LeaderboardCache_1.3.2") &&
            SessionPreferences.getInstance().getSecondsUntilScoreReset() > 0.0) {
            loadFriendScores(handler, SessionPreferences.getInstance().getLeaderboardUpdatedAt());
        } else {
            ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonFileName("friends"), handler, new ArrayList<NameValuePair>(), false);
        }
    }

    public void loadMessages(final ResponseHandler responseHandler) {
        Logger.getInstance().debug("messages");

        // Same wrapping as loadFriends: a reply without messages is logged but still forwarded as
        // success.
        ResponseHandler handler = new ResponseHandler(responseHandler.getContext()) {
            @Override
            protected void onError(int httpStatus, int code, JSONObject response) {
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, code, response));
            }

            @Override
            protected void onSuccess(int httpStatus, int code, JSONObject response) {
                if(!response.has("messages"))
                    Logger.getInstance().error("message is null.");

                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, httpStatus, code, response));
            }
        };

        ApiRequestDispatcher.requestGameApi(HttpMethod.Get, ApiUrls.getJsonFileName("messages"), handler, new ArrayList<NameValuePair>(), false);
    }

    public void deleteMe(ResponseHandler responseHandler) {
        Logger.getInstance().debug("deleteMe");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Method override as in updateMe, here requesting DELETE.
        postParams.add(new BasicNameValuePair("_method", "delete"));

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if(ts != null && ts.length() > 0)
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("user", "delete"), responseHandler, postParams, false);
    }

    /**
     * Sends only ts and no ids, unlike acceptMessage.
     */
    public void acceptAllMessages(ResponseHandler responseHandler) {
        Logger.getInstance().debug("acceptAllMessages");

        if(!ensureGameMe(responseHandler))
            return;

        String serverTime = SessionPreferences.getInstance().getServerTimestamp();
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

        String ts = SessionPreferences.getInstance().encryptWithUserId(serverTime);
        if(ts != null && ts.length() > 0)
            postParams.add(new BasicNameValuePair("ts", ts));

        ApiRequestDispatcher.requestGameApi(HttpMethod.Post, ApiUrls.getJsonPath("messages", "accept_all"), responseHandler, postParams, false);
    }
}
