/*
 * Provides static entry points for authorised game API calls that renew the OAuth access token
 * when needed and keep session caches in step with results. dispatchRequest exchanges the stored
 * refresh token on singleExecutor, saves the new tokens, then replays the original call through
 * requestGameApi or an image upload with retry set. requestGameApi sends the call on
 * cachedExecutor. If no access token is held, it first routes the call through a refresh. On
 * success it updates SessionPreferences according to the endpoint called, then passes the response
 * to the caller's handler. A 401 on a first attempt leads to one refresh and replay, and a 401 on
 * the replay clears the tokens.
 */
package com.kakao.api;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.ApiRequest.HttpMethod;
import com.kakao.api.util.StringUtils;

public class ApiRequestDispatcher extends ApiRequestManager {
	/**
	 * These wrappers fix which payload dispatchRequest replays after refreshing, passing the other
	 * two as null.
	 */
	public static void sendWithBitmap(HttpMethod method, String url, ResponseHandler responseHandler, Bitmap bitmap) {
		dispatchRequest(method, url, responseHandler, null, bitmap, null);
	}

	public static void sendWithFile(HttpMethod method, String url, ResponseHandler responseHandler, File file) {
		dispatchRequest(method, url, responseHandler, null, null, file);
	}
	
	public static void sendWithParams(HttpMethod method, String url, ResponseHandler responseHandler, ArrayList<NameValuePair> params) {
		dispatchRequest(method, url, responseHandler, params, null, null);
	}
		
	public static void dispatchRequest(final HttpMethod method, final String url, final ResponseHandler responseHandler, final ArrayList<NameValuePair> params, final Bitmap bitmap, final File file) {
		Logger.getInstance().error("TeltaRixTaskManager");
		// Without a refresh token nothing can be renewed. All tokens are cleared and the caller
		// gets a 401 with status -400.
		if (StringUtils.isEmpty(TokenManager.getInstance().getRefreshToken())) {
			TokenManager.getInstance().clearTokens();
			
			responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, HttpURLConnection.HTTP_UNAUTHORIZED, -400, ApiErrors.refreshTokenNullError()));
		} 
		else {
			Logger.getInstance().debug("--- request(RefreshToken)");
			
			// The refresh result goes to a wrapper handler on the caller's context, so the caller
			// only sees the replayed request's outcome or an error.
			TokenRequest tokenRequest = new TokenRequest(new ResponseHandler(responseHandler.getContext()) {
				@Override
				protected void onSuccess(int statusCode, int kakaoStatus, JSONObject response) {
					String newAccessToken = response.optString("access_token");
					String newRefreshToken = response.optString("refresh_token");
					
					TokenManager.getInstance().setAccessToken(newAccessToken);
					if (!StringUtils.isEmpty(newRefreshToken)) {
						TokenManager.getInstance().setRefreshToken(newRefreshToken);
					}
					TokenManager.getInstance().notifyTokenListener();
					
					// Payloads are checked in order: params, then bitmap, then file. Retry is
					// true, so a further 401 on the replay clears the tokens rather than
					// refreshing again.
					if (params != null) {
						requestGameApi(method, url, responseHandler, params, true);
					} 
					else if (bitmap != null) {
						ApiRequestManager.uploadImage(method, url, responseHandler, bitmap, true);
					}
					else if (file != null) {
						ApiRequestManager.uploadImageFile(method, url, responseHandler, file, true);
					} 
					else {
						requestGameApi(method, url, responseHandler, params, true);
					}
				}

				@Override
				protected void onError(int statusCode, int kakaoStatus, JSONObject response) {
					switch (statusCode) {
					// A 400 from the token endpoint is passed straight back to the caller.
					case HttpURLConnection.HTTP_BAD_REQUEST:
						responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, statusCode, kakaoStatus, response));
						break;

					default:
						// with no access token stored, a repeat would only start another refresh
						if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
							responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, statusCode, kakaoStatus, response));
						}
						else if (params != null) {
							requestGameApi(method, url, responseHandler, params, true);
						} 
						else if (bitmap != null) {
							ApiRequestManager.uploadImage(method, url, responseHandler, bitmap, true);
						} 
						else if (file != null) {
							ApiRequestManager.uploadImageFile(method, url, responseHandler, file, true);
						}
						else {
							responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, statusCode, kakaoStatus, response));
						}
						break;
					}
				}
			});
							
			// A standard refresh_token grant using the stored client credentials. It is queued on
			// singleExecutor, apart from the cachedExecutor used for API calls.
			tokenRequest.setUrl(ApiUrls.getOauthTokenUrl());
			tokenRequest.addParam("grant_type", "refresh_token");
			tokenRequest.addParam("client_id", TokenManager.getInstance().getClientId());
			tokenRequest.addParam("client_secret", TokenManager.getInstance().getClientSecret());
			tokenRequest.addParam("refresh_token", TokenManager.getInstance().getRefreshToken());
			
			singleExecutor.execute(tokenRequest);
		}
	}

	public static void requestGameApi(final HttpMethod method, final String url, final ResponseHandler responseHandler, final ArrayList<NameValuePair> params, final boolean retry) {
		// With no access token, the call first goes through a refresh, which replays it here with
		// retry set.
		if (StringUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
			sendWithParams(method, url, responseHandler, params);
		} 
		else {
			Logger.getInstance().debug("--- requstGameApi(" + method + "): " + url);
							
			ApiRequest request = null;
			
			// Wraps the caller's handler. It echoes the start, processes successful results by
			// endpoint, and decides on a 401 whether to refresh.
			ResponseHandler gameApiResponseHandler = new ResponseHandler(responseHandler.getContext()) {
				@Override
				public void onStart() {
					super.onStart();
					
					responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_START));
				}
				
				@Override
				protected void onSuccess(int statusCode, int kakaoStatus, JSONObject response) {
					// user info
					if (url.equals(ApiUrls.getJsonFileName("user"))) {
						if (response.has("user_id")) {
							try {
								JSONObject me = new JSONObject();
								me.put("user_id", response.getString("user_id"));
								SessionPreferences.getInstance().setLeaderboardMe(me);
							} catch (JSONException e) {
								Logger.getInstance().error(e);
							}
						}
						// if api domain is presented, apply domain
						if (response.has("api_domain")) {
							SessionPreferences.getInstance().setLeaderboardApiDomain(response.optString("api_domain"));
						} 
						else {
							SessionPreferences.getInstance().clearLeaderboardApiDomain();
						}
						// if caching interval is presented, set friends cache expire time
						if (response.has("friends_cache_expire_in")) {
							SessionPreferences.getInstance().setLeaderboardCachingInterval(response.optLong("friends_cache_expire_in"));
						}
						// if server time is provided, calculate timediff and save it
						if (response.has("server_time")) {
							long serverTime = response.optLong("server_time");
							// Server clock offset from the device clock, in ms. server_time is in
							// seconds: for example, 1000 s against a device time of 999500 ms
							// gives a diff of 500.
							long diff = serverTime * 1000 - System.currentTimeMillis();
							SessionPreferences.getInstance().setLeaderboardServerTimeDiff(diff);
							Logger.getInstance().debug("serverTime:" + (serverTime * 1000) + " currentTime:" + System.currentTimeMillis() + " serverTimeDiff:" + diff);
						}
					}
					// delete user
					else if (url.equals(ApiUrls.getJsonPath("user", "delete"))) {
						SessionPreferences.getInstance().clearLeaderboardCache();
					}
					// game message to friend
					else if (url.equals(ApiUrls.getJsonPath("messages_v3", "game"))) {
						try {
							JSONObject info = new JSONObject();
							info.put("last_message_sent_at", response.optString("message_sent_at"));
							Logger.getInstance().debug("messages:" + response.optString("receiver_id"));
							String userId = response.optString("receiver_id");
							if (userId != null && userId.length() > 0) {
								JSONObject friendCache = FriendScoreUtils.mergeIntoCachedFriends(userId, info);
								SessionPreferences.getInstance().setLeaderboardCache(friendCache);
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
					// invite app
					else if (url.equals(ApiUrls.getJsonPath("messages_v3", "invite"))) {
						try {
							JSONObject info = new JSONObject();
							info.put("last_message_sent_at", response.optString("message_sent_at"));
							Logger.getInstance().debug("invite:" + response.optString("receiver_id"));
							String userId = response.optString("receiver_id");
							if (userId != null && userId.length() > 0) {
								JSONObject friendCache = FriendScoreUtils.mergeIntoCachedFriends(userId, info);
								SessionPreferences.getInstance().setLeaderboardCache(friendCache);
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
					// friend score response
					else if (url.equals(ApiUrls.getJsonFileName("friends"))) {
						try {
							// The friends list is sorted before caching, and the sorted object is
							// also what the caller receives. Cache and leaderboard times are
							// stamped only if the cache write succeeds.
							response = FriendScoreUtils.sortFriendsResponse(response);
							if (SessionPreferences.getInstance().setLeaderboardCache(response)) {
								SessionPreferences.getInstance().updateLeaderboardCacheTime();
								SessionPreferences.getInstance().updateLeaderboardTime();
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					} 
					else if (url.equals(ApiUrls.getJsonPath("friends", "scores"))) {
						try {
							// Updated scores are merged by FriendScoreUtils, and the result
							// replaces response. Only the leaderboard time is stamped here.
							response = FriendScoreUtils.applyUpdatedScores(response);
							if (SessionPreferences.getInstance().setLeaderboardCache(response)) {
								SessionPreferences.getInstance().updateLeaderboardTime();
							}
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
					// game heart
					else if (url.equals(ApiUrls.getJsonPath("user", "use_heart"))) {
						if (response.has("update_token")) {
							try {
								SessionPreferences.getInstance().setLeaderboardUpdateToken(response.optString("update_token"));
							}
							catch (Exception e) {
								Logger.getInstance().error(e);
							}
						}
					}
					// game play result
					else if (url.equals(ApiUrls.getJsonPath("user", "update_result"))) {
						// A finished game clears the update token saved from use_heart.
						SessionPreferences.getInstance().clearLeaderboardUpdateToken();
					} 
					// manage friend blocked
					else if (url.equals(ApiUrls.getJsonPath("user", "block_message"))) {
						try {
							JSONObject friends = new JSONObject();
							friends.put("block_message", response.optBoolean("block_message"));
							SessionPreferences.getInstance().setLeaderboardCache(FriendScoreUtils.mergeIntoCachedFriends(response.optString("user_id"), friends));
						} catch (JSONException e) {
							Logger.getInstance().error(e);
						}
					}
					// game info
					else if (url.equals(ApiUrls.getJsonFileName("game"))) {
						String nextScoreResetTime = response.optString("next_score_reset_time");
						SessionPreferences.getInstance().setLeaderboardNextScoreResetTime(nextScoreResetTime);
					}
					
					// Every branch reaches this success message, including one where a cache
					// update failed and was only logged.
					responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, statusCode, kakaoStatus, response));
				}

				@Override
				protected void onError(int statusCode, int kakaoStatus, JSONObject response) {
					if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						// On a first attempt a 401 refreshes the token and replays the call. On a
						// replay it clears all tokens and reports the error, so each call is
						// retried at most once.
						if (!retry) {
							sendWithParams(method, url, responseHandler, params);
						} 
						else {
							TokenManager.getInstance().clearTokens();

							responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, statusCode, kakaoStatus, response));
						}
					}
					else {
						responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, statusCode, kakaoStatus, response));
					}
				}
			};
			
			// GET sends its parameters as a query string; every other method is sent as a POST
			// request.
			if (method == HttpMethod.Get) {
				request = new QueryStringRequest(gameApiResponseHandler);
			} else {
				request = new PostRequest(gameApiResponseHandler);
			}
			
			request.setUrl(ApiUrls.getLeaderboardUrl(url));
			if (params != null) {
				for (NameValuePair param : params) {
					request.addParam(param.getName(), param.getValue());
				}
			}
			
			cachedExecutor.execute(request);
		}
	}
}
