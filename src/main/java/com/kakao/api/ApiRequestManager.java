/*
 * Sends API calls, image and video uploads and OAuth token exchanges on background executors, and
 * passes each outcome back to the caller's ResponseHandler. Each request is wrapped in an inner
 * ResponseHandler that sees the result first. Token responses are written into TokenManager. A 401
 * on an API call or upload goes once through requestWithTokenRefresh, which refreshes the tokens
 * and repeats the original call with retry set to true. If that repeat gets a 401 as well, all
 * tokens are cleared and the error is reported, so there is at most one refresh per call.
 * TokenManager holds the state that every path reads and writes.
 */
package com.kakao.api;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.util.StringUtils;

/**
 * Entry points for API calls. Results reach the caller's ResponseHandler as Messages: what 1 on
 * success with (status, kakaoStatus, JSON) and what 2 on failure with (status, kakaoStatus,
 * JSON). requestApi also sends what 0 when its request starts.
 */
public class ApiRequestManager {

    /**
     * Every token request started in this class runs on this executor, so an authorization-code
     * exchange and a refresh run one after another and write to TokenManager in the order they
     * were submitted.
     */
    protected static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * API calls and uploads run here, and threads are created as needed. Several calls can run at
     * once, and their results can arrive in any order.
     */
    protected static ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    /**
     * Exchanges the stored authorization code for a token pair. With no code stored, it fails at
     * once with status 0 and kakaoStatus -500 and sends nothing over the network.
     */
    public static void requestAccessToken(final ResponseHandler handler) {
        if (StringUtils.isEmpty(TokenManager.getInstance().getAuthCode())) {
            handler.sendMessage(Message.obtain(handler, ApiRequest.MSG_ERROR, 0, -500, ApiErrors.createInternalError("Authorization code is null.")));
            return;
        }

        Logger.getInstance().debug("--- request(AccessToken)");
        TokenRequest request = new TokenRequest(new ResponseHandler(handler.getContext()) {
            @Override
            public void onStart() {
                super.onStart();
                // Calls the caller's onStart directly, where requestApi posts a start Message
                // instead.
                handler.onStart();
            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                // optString returns "" for a missing key, so a response without "access_token"
                // stores an empty access token. A missing refresh token leaves the stored one in
                // place.
                String accessToken = result.optString("access_token");
                String refreshToken = result.optString("refresh_token");
                TokenManager.getInstance().setAccessToken(accessToken);
                if (!StringUtils.isEmpty(refreshToken)) {
                    TokenManager.getInstance().setRefreshToken(refreshToken);
                }
                // The listener is notified only after both tokens are stored, so it sees the new
                // pair together.
                TokenManager.getInstance().notifyTokenListener();

                Message msg = Message.obtain(handler, ApiRequest.MSG_SUCCESS, status, kakaoStatus, result);
                handler.sendMessage(msg);
                // The code is cleared on success and on error, so a stored code is sent to the
                // token endpoint at most once.
                SessionPreferences.getInstance().clearAuthorizationCode();
            }

            @Override
            public void onError(int status, int kakaoStatus, JSONObject result) {
                Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                handler.sendMessage(msg);
                SessionPreferences.getInstance().clearAuthorizationCode();
            }
        });
        request.setUrl(ApiUrls.getOauthTokenUrl());
        request.addParam("grant_type", "authorization_code");
        request.addParam("client_id", TokenManager.getInstance().getClientId());
        request.addParam("client_secret", TokenManager.getInstance().getClientSecret());
        request.addParam("redirect_uri", TokenManager.getInstance().getRedirectUri());
        request.addParam("code", TokenManager.getInstance().getAuthCode());
        request.addParam("WKA", SessionPreferences.getUserAgent());

        // Queued on the single-thread executor with the other token requests.
        singleExecutor.execute(request);
    }

    /**
     * Uploads a bitmap as a multipart part. With no access token stored, it skips the upload and
     * refreshes first through requestBitmap; the refresh then calls back here with retry true.
     */
    public static void uploadImage(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final Bitmap bitmap, final boolean retry) {
        if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
            requestBitmap(method, path, handler, bitmap);
            return;
        }

        Logger.getInstance().debug("--- requst(" + method + "): " + path);
        MultipartApiRequest request = new MultipartApiRequest(new ResponseHandler(handler.getContext()) {
            @Override
            protected void onError(int status, int kakaoStatus, JSONObject result) {
                // Only a 401 leads to a refresh. Every other failure reaches the caller unchanged.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (!retry) {
                        requestBitmap(method, path, handler, bitmap);
                    } else {
                        // This is the second 401, after a refresh. The tokens and saved session
                        // data are wiped, and clearTokens also notifies the listener.
                        TokenManager.getInstance().clearTokens();

                        Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                Message msg = Message.obtain(handler, ApiRequest.MSG_SUCCESS, status, kakaoStatus, result);
                handler.sendMessage(msg);
            }
        });
        // Nothing is inserted between the two parts, and a trailing slash is always added. For
        // example, uploadUrl "U" with path "/p" gives "U/p/".
        String uploadUrl = String.format("%s%s/", ServerUrls.uploadUrl, path);
        request.setUrl(uploadUrl);
        // The file name is the client id, then the current time in milliseconds, then ".jpg". For
        // example, client id "abc" at time 1000 gives "abc1000.jpg".
        request.addBitmapPart("file_1", bitmap, TokenManager.getInstance().getClientId() + System.currentTimeMillis() + ".jpg");
        cachedExecutor.execute(request);
    }

    /**
     * Same flow as uploadImage, but it sends a File as part "upload" to the site URL built from
     * path, and its refresh goes through requestFile.
     */
    public static void uploadImageFile(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final File file, final boolean retry) {
        if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
            requestFile(method, path, handler, file);
            return;
        }

        Logger.getInstance().debug("--- requst(" + method + "): " + path);
        MultipartApiRequest request = new MultipartApiRequest(new ResponseHandler(handler.getContext()) {
            @Override
            protected void onError(int status, int kakaoStatus, JSONObject result) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (!retry) {
                        requestFile(method, path, handler, file);
                    } else {
                        TokenManager.getInstance().clearTokens();

                        Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                Message msg = Message.obtain(handler, ApiRequest.MSG_SUCCESS, status, kakaoStatus, result);
                handler.sendMessage(msg);
            }
        });
        request.setUrl(ApiUrls.getSiteUrl(path));
        request.addFilePart("upload", file, "image/jpeg");
        cachedExecutor.execute(request);
    }


    /**
     * This and requestFile only route through requestWithTokenRefresh. The refresh callback picks
     * the follow-up call by checking params, then bitmap for non-null, then video, then file.
     */
    public static void requestBitmap(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final Bitmap bitmap) {
        // The null params keep the refresh callback from choosing requestApi, and the non-null
        // bitmap makes it call uploadImage.
        requestWithTokenRefresh(method, path, handler, null, bitmap, null, false);
    }

    public static void requestFile(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final File file) {
        // With video false and a non-null file, the refresh callback repeats the call through
        // uploadImageFile.
        requestWithTokenRefresh(method, path, handler, null, null, file, false);
    }

    /**
     * Same flow as uploadImageFile, but every refresh passes video as true, so the repeat comes
     * back to this method rather than to uploadImageFile. It also adds the "vid" parameter.
     */
    public static void uploadVideoFile(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final File file, final boolean retry) {
        if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
            requestWithTokenRefresh(method, path, handler, null, null, file, true);
            return;
        }


        Logger.getInstance().debug("--- requst(" + method + "): " + path);

        MultipartApiRequest request = new MultipartApiRequest(new ResponseHandler(handler.getContext()) {


            @Override
            protected void onError(int status, int kakaoStatus, JSONObject result) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (!retry) {
                        requestWithTokenRefresh(method, path, handler, null, null, file, true);
                    } else {
                        TokenManager.getInstance().clearTokens();

                        Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                Message msg = Message.obtain(handler, ApiRequest.MSG_SUCCESS, status, kakaoStatus, result);
                handler.sendMessage(msg);
            }
        });
        request.setUrl(ApiUrls.getSiteUrl(path));
        request.addFilePart("upload", file, "image/jpeg");
        request.addParam("vid", 2);
        cachedExecutor.execute(request);
    }

    /**
     * Starts a refresh for a plain API call. If the refresh succeeds and params is null, the
     * callback still falls through to requestApi.
     */
    public static void requestParams(ApiRequest.HttpMethod method, String path, ResponseHandler handler, ArrayList<NameValuePair> params) {
        requestWithTokenRefresh(method, path, handler, params, null, null, false);
    }

    /**
     * Refreshes the tokens using the stored refresh token, then repeats the original call with
     * retry set to true. At most one of params, bitmap or file should be non-null; video marks a
     * file as a video, repeated by uploadVideoFile.
     */
    public static void requestWithTokenRefresh(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final ArrayList<NameValuePair> params, final Bitmap bitmap,
                                               final File file, final boolean video) {



        Logger.getInstance().error("TeltaRixTaskManager");


        // Without a refresh token there is nothing to refresh. All tokens and saved session data
        // are cleared, and the caller gets status 401 with kakaoStatus -400.
        if (StringUtils.isEmpty(TokenManager.getInstance().getRefreshToken())) {
            TokenManager.getInstance().clearTokens();
            handler.sendMessage(Message.obtain(handler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_UNAUTHORIZED, -400, ApiErrors.refreshTokenNullError()));
            return;
        }


        Logger.getInstance().debug("--- request(RefreshToken)");
        // The wrapper decides whether to repeat the original call and which of the four senders
        // repeats it.
        TokenRequest request = new TokenRequest(new ResponseHandler(handler.getContext()) {


            @Override
            protected void onError(int status, int kakaoStatus, JSONObject result) {
                // A 400 from the token endpoint goes straight to the caller. On invalid_grant,
                // TokenRequest has already cleared the tokens by this point. Any other failure
                // status still repeats the original call once, with whatever tokens are stored;
                // with no access token stored the failure goes to the caller, as a repeat would
                // only start another refresh.
                switch (status) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                        handler.sendMessage(msg);
                        break;
                    default:
                        // This msg is the variable declared in the 400 case. Switch cases share
                        // one scope, so it is assigned here before each use.
                        if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
                            msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                            handler.sendMessage(msg);
                        } else if (params != null) {
                            requestApi(method, path, handler, params, true);
                        } else if (bitmap != null) {
                            uploadImage(method, path, handler, bitmap, true);
                        } else if (video) {
                            uploadVideoFile(method, path, handler, file, true);
                        } else if (file != null) {
                            uploadImageFile(method, path, handler, file, true);
                        } else {
                            // onSuccess repeats a call with no params, bitmap or file through
                            // requestApi, but here the error goes to the caller instead.
                            msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                            handler.sendMessage(msg);
                        }
                        break;
                }

            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                // The new access token is stored before the repeat below, because the repeated
                // call reads it from TokenManager.
                String accessToken = result.optString("access_token");
                String refreshToken = result.optString("refresh_token");
                TokenManager.getInstance().setAccessToken(accessToken);
                if (!StringUtils.isEmpty(refreshToken)) {
                    TokenManager.getInstance().setRefreshToken(refreshToken);
                }
                TokenManager.getInstance().notifyTokenListener();

                // Checks run in the same order as in onError. If none of the three is set, the
                // call is a requestApi one without params.
                if (params != null) {
                    // The repeat carries retry true, so a further 401 clears the tokens instead of
                    // starting another refresh.
                    requestApi(method, path, handler, params, true);
                } else if (bitmap != null) {
                    uploadImage(method, path, handler, bitmap, true);
                } else if (video) {
                    uploadVideoFile(method, path, handler, file, true);
                } else if (file != null) {
                    uploadImageFile(method, path, handler, file, true);
                } else {
                    requestApi(method, path, handler, params, true);
                }
            }
        });

        request.setUrl(ApiUrls.getOauthTokenUrl());
        request.addParam("grant_type", "refresh_token");
        request.addParam("client_id", TokenManager.getInstance().getClientId());
        request.addParam("client_secret", TokenManager.getInstance().getClientSecret());
        // The refresh token is read when the request is built. A later change to TokenManager does
        // not change this request.
        request.addParam("refresh_token", TokenManager.getInstance().getRefreshToken());
        request.addParam("WKA", SessionPreferences.getUserAgent());

        singleExecutor.execute(request);
    }

    /**
     * GET requests go out as QueryStringRequest; every other method goes out as PostRequest. With
     * no access token stored, it refreshes first through requestParams, and the refresh repeats
     * this call with retry true.
     */
    public static void requestApi(final ApiRequest.HttpMethod method, final String path, final ResponseHandler handler, final ArrayList<NameValuePair> params, final boolean retry) {
        if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
            requestParams(method, path, handler, params);
            return;
        }

        Logger.getInstance().debug("--- requst(" + method + "): " + path);

        ResponseHandler apiResponseHandler = new ResponseHandler(handler.getContext()) {


            @Override
            public void onStart() {
                super.onStart();
                // Posts a start Message with no arguments or JSON to the caller.
                handler.sendMessage(Message.obtain(handler, ApiRequest.MSG_START));
            }

            @Override
            protected void onError(int status, int kakaoStatus, JSONObject result) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    if (!retry) {
                        // First 401: refresh once, then repeat with retry true.
                        requestParams(method, path, handler, params);
                    } else {
                        TokenManager.getInstance().clearTokens();

                        Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler, ApiRequest.MSG_ERROR, status, kakaoStatus, result);
                    handler.sendMessage(msg);
                }
            }

            @Override
            protected void onSuccess(int status, int kakaoStatus, JSONObject result) {
                // For this exact path, "domain" and "caching_interval" are saved to
                // SessionPreferences before the caller hears of success. A key that is absent
                // leaves the saved value unchanged.
                if (path.equals(ApiUrls.getJsonPath("users", "me"))) {
                    if (result.has("domain")) {
                        SessionPreferences.getInstance().setDomain(result.optString("domain"));
                    }
                    if (result.has("caching_interval")) {
                        SessionPreferences.getInstance().setCachingInterval(result.optLong("caching_interval"));
                    }
                } else if (path.equals(ApiUrls.getJsonFileName("friends"))) { // sort friend lists by nickname
                    // If sorting throws, the error is logged and result keeps the unsorted
                    // response.
                    try {
                        result = ApiUtils.filterFriendsInfo(result);
                    } catch (JSONException e) {
                        Logger.getInstance().error(e);
                    }
                    // The friend list is saved whether or not sorting succeeded.
                    SessionPreferences.getInstance().setFriends(result);
                }
                Message msg = Message.obtain(handler, ApiRequest.MSG_SUCCESS, status, kakaoStatus, result);
                handler.sendMessage(msg);
            }

        };
        ApiRequest request;
        if (method == ApiRequest.HttpMethod.Get) {
            request = new QueryStringRequest(apiResponseHandler);
        } else {
            request = new PostRequest(apiResponseHandler);
        }

        // Paths are matched by exact string equality against the strings built by ApiUrls. The
        // three invitation paths go to the game server URL, the template path goes to the app
        // server URL, and every other path goes to the domain URL.
        if (path.equals(ApiUrls.getJsonFileName("invitation_event")) || path.equals(ApiUrls.getJsonPath("invitation_event", "invitation_states")) ||
                path.equals(ApiUrls.getJsonPath("invitation_event", "invitation_sender"))) {
            request.setUrl(ApiUrls.getGameServerUrl(path));
        } else if (path.equals(ApiUrls.getJsonFileName("story_feed/templates"))) {
            request.setUrl(ApiUrls.getAppServerUrl(path));

        } else {
            request.setUrl(ApiUrls.getDomainUrl(path));
        }
        // A null list adds nothing. Otherwise each pair is passed to addParam in list order,
        // duplicates included.
        if (params != null) {
            for (NameValuePair param : params) {
                request.addParam(param.getName(), param.getValue());
            }
        }
        cachedExecutor.execute(request);
    }
}
