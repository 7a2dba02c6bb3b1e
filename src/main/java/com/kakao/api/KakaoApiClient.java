/*
 * Lets an app log in and call the remote APIs. A constructor puts the client credentials and
 * redirect URI into the TokenManager singleton and opens SessionPreferences; after that each
 * request method builds a parameter list and hands it to ApiRequestManager along with the caller's
 * ResponseHandler. Login first tries an external app through startActivityForResult and otherwise
 * shows a web dialog; the activity result must be passed back through onActivityResult, which
 * exchanges the authorization code for tokens. Multi-step flows wrap the caller's handler in an
 * inner ResponseHandler that starts the next step on success and forwards errors as MSG_ERROR
 * messages. Static fields and singletons make the settings of the most recently constructed client
 * global.
 */
package com.kakao.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.kakao.api.ApiRequest.HttpMethod;
import com.kakao.api.image.ImageFileWriter;
import com.kakao.api.util.StringUtils;

/**
 * Api호출 Client 클래스.
 *
 */
public class KakaoApiClient {
    /**
     * Lowest version code from ApiUtils.getKakaoTalkVersionCode at which startTalkLogin launches
     * the app login; below it the web view login is used instead.
     */
    private static final int MIN_TALK_VERSION = 71;
    /**
     * Request code given to startActivityForResult in startTalkLogin; onActivityResult treats any
     * other code as a failed login.
     */
    private static final int LOGIN_REQUEST_CODE = 17797;
    /**
     * Intent extra key under which startTalkLogin attaches a Bundle holding the user agent.
     */
    private static final String EXTRA_TALK_PARAMS = "com.kakao.api.talk.extraparams";
    /**
     * Extra that carries the file path of the saved bitmap to the activity started by
     * startPostStoryActivity; EXTRA_POST_STRING carries the post text to the same activity.
     */
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_POST_STRING = "EXTRA_POST_STRING";
    /**
     * Sent as sdk_ver in web view login and built into the friends cache key. Changing it means
     * friend lists cached under the earlier value no longer match.
     */
    public static final String SDK_VERSION = "1.3.2";
    /**
     * Process-wide values that every constructor overwrites from its Context, so the client
     * constructed last sets them.
     */
    public static String packageName = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static final int RESULT_SUCCESS = 0;

    /**
     * 성공
     */
    public static final int HTTP_OK = 200;
    /**
     * 등록되지 않은 사용자 (API 서버에서 user_id 를 찾을 수 없음)
     */
    public static final int ERROR_CODE_9 = 9;
    /**
     * 탈퇴한 회원 (clients_users 테이블에서 id 값을 가지고 있는데, tb_user 에서user_id 값을 찾을 수 없음)
     */
    public static final int ERROR_CODE_10 = 10;
    /**
     * 잘못된 파라미터
     */
    public static final int ERROR_CODE_NEG10 = -10;
    /**
     * 해당 회원에 대한 slot 정보가 없는 경우
     */
    public static final int ERROR_CODE_NEG11 = -11;
    /**
     * 이미 소유한 권한인 경우 (permitted_scopes 에 대한 요청 필요)
     */
    public static final int ERROR_CODE_NEG12 = -12;
    /**
     * 해당 유저에 대한 권한요청을 수행한 적이 없는 경우
     */
    public static final int ERROR_CODE_NEG13 = -13;
    /**
     * 해당 유저에 대해 포스팅을 등록한 클라이언트 정보가 없는 경우
     */
    public static final int ERROR_CODE_NEG14 = -14;
    /**
     * 등록한 주체와 포스팅을 가져오려는 주체가 다른 경우
     */
    public static final int ERROR_CODE_NEG15 = -15;
    /**
     * 닉네임이 없는 경우
     */
    public static final int ERROR_CODE_NEG16 = -16;
    /**
     * clients 에 대한 이메일이 없는 경우
     */
    public static final int ERROR_CODE_NEG17 = -17;
    /**
     * 스토리에 계정이 없는 경우
     */
    public static final int ERROR_CODE_NEG20 = -20;
    /**
     * 스토리를 사용 중지한 경우
     */
    public static final int ERROR_CODE_NEG21 = -21;
    /**
     * 기기 차단으로 인한 경우
     */
    public static final int ERROR_CODE_NEG31 = -31;
    /**
     * 연속 호출로 인한 경우
     */
    public static final int ERROR_CODE_NEG100 = -100;
    /**
     * 이미 등록된 배치명
     */
    public static final int ERROR_CODE_NEG400 = -400;
    /**
     * 배치 작업에 인터넷 연결이 필요
     */
    public static final int ERROR_CODE_NEG450 = -450;
    /**
     * 사용자가 설정에서 배치작업을 허용하지 않은 경우
     */
    public static final int ERROR_CODE_NEG451 = -451;
    /**
     * 알수 없는 오류
     */
    public static final int ERROR_CODE_NEG500 = -500;
    /**
     * 로그인 중 권한 획득을 할 수 없는 경우
     */
    public static final int ERROR_CODE_NEG9798 = -9798;

    /**
     * Set by onActivityResult; once it is true, tryLoadCachedToken returns without doing anything.
     * Nothing in this class resets it.
     */
    private boolean resultHandled = false;


    /**
     * 서비스API를 사용할 client를 생성한다.
     *
     * @param context Context
     * @param clientId OAuth2 client ID
     * @param clientSecret OAuth2 client Secret
     */
    public KakaoApiClient(Context context, String clientId, String clientSecret) {
        // Both credentials are checked before any shared state is written, so a rejected call
        // leaves TokenManager unchanged.
        if (StringUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId is invalid during init kakao sdk.");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("clientSecret is invalid during init kakao sdk.");
        }
        TokenManager.getInstance().setClientId(clientId);
        TokenManager.getInstance().setClientSecret(clientSecret);
        TokenManager.getInstance().setRedirectUri("kakao" + clientId + "://exec");
        // Opens the preferences for this client ID; the later SessionPreferences.getInstance calls
        // read from them.
        SessionPreferences.initialize(context, clientId);
        packageName = context.getPackageName();
        // Screen size is read once from the default display at construction and is not refreshed
        // afterwards.
        screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        screenHeight = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }


    /**
     * 서비스API를 사용할 client를 생성한다.
     *
     * @param context Context
     * @param clientId OAuth2 client ID
     * @param clientSecret OAuth2 client Secret
     * @param redirectUri OAuth2 인증 후 토큰을 발급 받기 위한 redirect Uri
     */
    public KakaoApiClient(Context context, String clientId, String clientSecret, String redirectUri) {
        if (StringUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId is invalid during init kakao sdk.");
        }
        if (StringUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("clientSecret is invalid during init kakao sdk.");
        }
        // Unlike the other constructor, the redirect URI comes from the caller, and an empty one
        // is rejected before any state is written.
        if (StringUtils.isEmpty(redirectUri)) {
            throw new IllegalArgumentException("redirectUri is invalid during init kakao sdk.");
        }
        TokenManager.getInstance().setClientId(clientId);
        TokenManager.getInstance().setClientSecret(clientSecret);
        TokenManager.getInstance().setRedirectUri(redirectUri);

        SessionPreferences.initialize(context, clientId);
        packageName = context.getPackageName();
        screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        screenHeight = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * 토큰 변경 이벤트를 수신할 SessionListener를 설정한다.
     *
     * @param sessionListener 세션 상태 변화 관련 이벤트를 받을 객체
     */
    public void setSessionListener(SessionListener sessionListener) {
        // The listener is held by the TokenManager singleton, so it replaces a listener set
        // through any other client instance.
        TokenManager.getInstance().setTokenListener(sessionListener);
    }


    /**
     * 로그레벨을 설정한다.
     *
     * @param logLevel LogLevel of API library.
     */
    public void setLogLevel(LogLevel logLevel) {
        Logger.getInstance().setLogLevel(logLevel);
    }


    /**
     * 캐쉬된 인증 코드가 10분 이내에 발급된 경우 액세스 토큰을 요청한다.
     *
     * @param responseHandler
     *        responseHandler 액세스 토큰 요청 결과를 처리해줄 responseHandler
     */
    public void tryLoadCachedToken(final ResponseHandler responseHandler) {
        // After onActivityResult has run on this instance, the code it delivered takes precedence
        // and this method is a no-op.
        if (resultHandled) {
            return;
        }
        // Returns early only when neither the code nor its timestamp is stored.
        if (!SessionPreferences.getInstance().contains("AuthorizationCode") &&
                !SessionPreferences.getInstance().contains("AuthorizationCodeGotAt")) {
            return;
        }
        // A code is reused only within ten minutes (600000 ms) of the stored time, and Math.abs
        // also accepts a timestamp up to ten minutes ahead of the clock. A code stored 4 minutes
        // ago gives 240000 < 600000 and is exchanged. One stored 11 minutes ago is ignored, and no
        // handler callback fires.
        if (Math.abs(SessionPreferences.getInstance().getAuthorizationCodeGotAt() - System.currentTimeMillis()) < 10 * 60 * 1000) {
            TokenManager.getInstance().setAuthCode(SessionPreferences.getInstance().getAuthorizationCode());
            ApiRequestManager.requestAccessToken(responseHandler);
        }
    }


    /**
     * onActivityResult 발생 시 소셜 애플리케이션(카카오톡, 카카오스토리) 인증 후 전달 받은 데이터를 처리한다.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller. Various data can be attached to Intent "extras".
     * @param responseHandler new ResponseHandler();
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, ResponseHandler responseHandler) {
        // Set before any check, so even a failed or unrelated result makes later
        // tryLoadCachedToken calls do nothing.
        resultHandled = true;
        // Success needs the login request code, RESULT_OK and non-null data. Anything else,
        // including results for other request codes, reports ERROR_CODE_NEG500 with HTTP_OK status
        // through onError.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String authCode = data.getStringExtra("authorization_code");
            boolean changeAccount = data.getBooleanExtra("changeaccount", false);
            if (StringUtils.isEmpty(authCode)) {
                Logger.getInstance().error("authorization_code is null.");
                // An empty code with the changeaccount flag set reopens login in the web view
                // instead of failing, provided an activity was passed.
                if (changeAccount && activity != null) {
                    startWebViewLogin(activity, responseHandler);
                } else {
                    responseHandler.onError(HTTP_OK, ERROR_CODE_NEG500, ApiErrors.unknownError());
                }
            } else {
                // The code is saved to SessionPreferences before the token request, where
                // tryLoadCachedToken can later read it back.
                SessionPreferences.getInstance().setAuthorizationCode(authCode);
                TokenManager.getInstance().setAuthCode(authCode);
                ApiRequestManager.requestAccessToken(responseHandler);
            }
        } else {
            responseHandler.onError(HTTP_OK, ERROR_CODE_NEG500, ApiErrors.unknownError());
        }
    }


    /**
     * 카카오톡 로그인을 시도하고, 불가능하면 웹뷰 로그인을 띄운다.
     */
    public void login(Activity activity, ResponseHandler responseHandler) {
        // startTalkLogin returns false without launching anything when its checks fail; only then
        // does the web view dialog open.
        boolean started = startTalkLogin(activity, responseHandler);
        if (!started) {
            startWebViewLogin(activity, responseHandler);
        }
    }

    private boolean startTalkLogin(Activity activity, ResponseHandler responseHandler) {
        // Login intent addressed through a custom URI scheme that carries the client ID; the code
        // below checks that something can handle it before launching.
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("kakaoauth://requestemailidlogin?client_id=" + TokenManager.getInstance().getClientId()));
        int talkVersion = ApiUtils.getKakaoTalkVersionCode(activity);
        boolean started = false;
        // Both conditions must hold. For example, a resolvable intent with version code 70 still
        // falls back to the web view.
        if (ApiUtils.isIntentResolvable(activity, intent) && talkVersion >= MIN_TALK_VERSION) {
            Bundle extras = new Bundle();
            // The user agent travels in a nested Bundle under EXTRA_TALK_PARAMS with key WKA, the
            // same value the web view login sends.
            extras.putString("WKA", SessionPreferences.getUserAgent());
            intent.putExtra(EXTRA_TALK_PARAMS, extras);
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
            started = true;
        }
        return started;
    }

    private void startWebViewLogin(Activity activity, ResponseHandler responseHandler) {
        // Without an activity no dialog can be shown, so the failure is posted to the handler as
        // MSG_ERROR with arg1 0 and arg2 ERROR_CODE_NEG500.
        if (activity == null) {
            Logger.getInstance().error("startKakaoLoginWithWebView, Activity is null.");
            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, 0, ERROR_CODE_NEG500, ApiErrors.unknownError()));
            return;
        }
        Locale locale = activity.getResources().getConfiguration().locale;
        int talkVersion = ApiUtils.getKakaoTalkVersionCode(activity);
        // If encoding fails, WKA is sent as an empty string and login goes on.
        String encodedUserAgent = "";
        try {
            encodedUserAgent = URLEncoder.encode(SessionPreferences.getUserAgent(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog loads the auth page with the client credentials, OS, activity locale
        // language, app version code and SDK version as parameters, and reports to the same
        // responseHandler.
        new AccountAuthDialog(activity, responseHandler, "카카오 로그인")
                .setBaseUrl(ServerUrls.authBaseUrl + "/sdks/main.html")
                .addParam("client_id", TokenManager.getInstance().getClientId())
                .addParam("client_secret", TokenManager.getInstance().getClientSecret())
                .addParam("os", "android")
                .addParam("lang", locale.getLanguage())
                .addParam("v", Integer.toString(talkVersion))
                .addParam("sdk_ver", SDK_VERSION)
                .addParam("WKA", encodedUserAgent)
                .show();
    }


    /**
     * 개인계정을 소유할 권한등을 확인하기 위해 자동로그인 및 회원가입을 실행한다.
     *
     * @param activity Activity
     * @param responseHandler Handler
     */
    public void showConsentDialog(final Activity activity, final ResponseHandler responseHandler) {
        // Fetches the user first. The AuthDialog is shown only on success; a failure is forwarded
        // unchanged to the caller's handler and no dialog appears.
        requestMe(new ResponseHandler(activity.getApplicationContext()) {
            @Override
            protected void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
            }

            @Override
            protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                new AuthDialog(activity, responseHandler).show();
            }
        });
    }


    /**
     * 사용자 정보를 요청한다.
     *
     * @param responseHandler Handler
     */
    public void requestMe(ResponseHandler responseHandler) {
        // GET on the users/me JSON path with no parameters; the result goes straight to the
        // caller's handler.
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("users", "me"), responseHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 토큰 보유 여부를 반환한다.
     *
     * @return true : 존재함, false : 존재하지 않음
     */
    public boolean hasToken() {
        return TokenManager.getInstance().hasTokens();
    }

    /**
     * Only an alias of hasToken.
     */
    @Deprecated
    public boolean isLoggedIn() {
        return hasToken();
    }


    /**
     * 개인계정을 소유한 친구 정보를 요청한다.
     * @param responseHandler Handler
     */
    public void requestFriends(ResponseHandler responseHandler) {
        // Serves the friend list from cache when it was updated within the caching interval and an
        // entry exists under the SDK-versioned key, here Friend_1.3.2. With a 60000 ms interval, a
        // list saved 30 s ago is posted as MSG_SUCCESS with HTTP_OK and code 0, and no network
        // call is made.
        if (Math.abs(SessionPreferences.getInstance().getFriendListUpdatedAt() - System.currentTimeMillis()) < SessionPreferences.getInstance().getCachingInterval() &&
                SessionPreferences.getInstance().contains("Friend_" + KakaoApiClient.SDK_VERSION)) {
            try {
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, HTTP_OK, 0,
                        new JSONObject(SessionPreferences.getInstance().getFriends())));
                return;
            } catch (JSONException e) {
                // A cached string that is not valid JSON is logged, and the method falls through
                // to the network request.
                Logger.getInstance().error(e.getMessage());
            }
        }
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonFileName("friends"), responseHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 카카오 계정에서 로그아웃을 한다.
     * API 인증 받을때 사용했던 accessToken 및 refreshToken 을 삭제한다.
     * @param responseHandler Handler
     */
    public void logout(ResponseHandler responseHandler) {
        // Wrapper that forwards onStart and, on success only, clears tokens through
        // TokenManager.logout before passing the result on. On failure the tokens are kept.
        ResponseHandler mHandler = new ResponseHandler(responseHandler.getContext()) {

            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                // OAuth 연동이 해제됨
                TokenManager.getInstance().logout();
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, httpStatus, errorCode, jsonObj));
            }

            @Override
            public void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                // OAuth 연동 해제 실패
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
            }
        };
        // GET on the accounts/logout path; the caller's handler receives results only through
        // mHandler.
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("accounts", "logout"), mHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 사용자가 등록해지를 수행한다.
     * @param responseHandler
     */
    public void unregister(ResponseHandler responseHandler) {
        // Same wrapping as logout: tokens are cleared only after the server reports success for
        // the unregister.
        ResponseHandler mHandler = new ResponseHandler(responseHandler.getContext()) {

            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                // OAuth 연동이 해제됨
                TokenManager.getInstance().logout();
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, httpStatus, errorCode, jsonObj));
            }

            @Override
            public void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                // OAuth 연동 해제 실패
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
            }
        };

        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("accounts", "unregister"), mHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 응모 이벤트 정보를 요청한다.
     * @param responseHandler Handler
     */
    public void requestInvitationEvent(ResponseHandler responseHandler) {
        // Plain GET with no parameters; the result goes directly to the caller's handler, as in
        // the two invitation methods below.
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonFileName("invitation_event"), responseHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 응모 이벤트에 대한 응모상태를 요청한다.
     * @param responseHandler Handler
     */
    public void requestInvitationStates(ResponseHandler responseHandler) {
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("invitation_event", "invitation_states"), responseHandler, new ArrayList<NameValuePair>(), false);
    }


    /**
     * 응모 이벤트에 대한 초청자 리스트를 요청한다.
     * @param responseHandler Handler
     */
    public void requestInvitationSender(ResponseHandler responseHandler) {
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("invitation_event", "invitation_sender"), responseHandler, new ArrayList<NameValuePair>(), false);
    }

    /**
     * 카카오 링크 api를 호출한다.
     *
     * @param context
     * @param responseHandler
     * @param receiverId
     * @param templateId
     * @param params templateId 에 따라 metainfo 에 들어 갈 내용이 바뀐다.
     *               image : Bitmap type 으로 metainfo 에 반영할 이미지
     *               executeurl : http type 으로 metainfo 에 반영할 실행URL
     */
    public void sendLinkMessage(Context context, ResponseHandler responseHandler, final String receiverId, final String templateId, Map<String, Object> params) {
        // The metainfo map always ends up holding the three app parameter keys: empty strings by
        // default, or the executeurl value copied into each.
        Map<String, Object> metaInfoMap;
        if (params == null) {
            metaInfoMap = new HashMap<String, Object>();
            metaInfoMap.put("iphoneAppParam", "");
            metaInfoMap.put("ipadAppParam", "");
            metaInfoMap.put("androidAppParam", "");
        } else {
            // The caller's params map is changed in place: executeurl is moved into the three app
            // parameter keys, and image is removed later. A non-String executeurl value makes this
            // cast throw ClassCastException.
            String executeUrl = (String) params.get("executeurl");
            if (!StringUtils.isEmpty(executeUrl)) {
                params.put("iphoneAppParam", executeUrl);
                params.put("ipadAppParam", executeUrl);
                params.put("androidAppParam", executeUrl);
                params.remove("executeurl");
            } else {
                params.put("iphoneAppParam", "");
                params.put("ipadAppParam", "");
                params.put("androidAppParam", "");
            }
            metaInfoMap = params;
        }

        // With an image, the link is sent only after the image upload succeeds, from inside the
        // upload handler. Without one, the link request goes out immediately.
        Bitmap image = (Bitmap) metaInfoMap.get("image");
        if (image != null) {
            final Map<String, Object> metainfo = metaInfoMap;
            ResponseHandler imageResponseHandler = new ResponseHandler(responseHandler.getContext()) {
                @Override
                protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                    // Removed before serialisation because the Bitmap is replaced by imageUrl,
                    // imageHeight and imageWidth.
                    metainfo.remove("image");
                    // The upload response must hold access_key and info. Otherwise the caller gets
                    // MSG_ERROR with ERROR_CODE_NEG500 and the raw upload response.
                    if (jsonObj.has("access_key") && jsonObj.has("info")) {
                        String accessKey = null;
                        String filename = null;
                        try {
                            accessKey = jsonObj.getString("access_key");
                            JSONObject info = jsonObj.getJSONObject("info");
                            JSONObject originalInfo = info.getJSONObject("original");
                            filename = originalInfo.getString("filename");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The image URL joins the CDN base, the access key and the original
                        // filename with slashes: key k1 and file a.png give <cdn>/k1/a.png.
                        metainfo.put("imageUrl", ServerUrls.buildCdnUrl() + "/" + accessKey + "/" + filename);
                        metainfo.put("imageHeight", image.getHeight());
                        metainfo.put("imageWidth", image.getWidth());
                        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                        postParams.add(new BasicNameValuePair("receiver_id", receiverId));
                        // The version code comes from this handler's context, which is the caller
                        // handler's context.
                        postParams.add(new BasicNameValuePair("appver", Integer.toString(ApiUtils.getVersionCode(getContext()))));
                        postParams.add(new BasicNameValuePair("template_id", templateId));
                        postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonString(metainfo)));
                        Logger.getInstance().debug(postParams.toString());
                        // The final link response goes straight to the caller's handler, so the
                        // caller sees one success or error for the whole two-step flow.
                        ApiRequestManager.requestApi(HttpMethod.Post, ApiUrls.getJsonPath("chats", "link_v3"), responseHandler, postParams, false);
                    } else {
                        responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, HTTP_OK, ERROR_CODE_NEG500, jsonObj));
                    }
                }

                @Override
                protected void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                    // 이미지 업로드 실패를 호출자에게 전달한다
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
                }
            };

            // Starts the chain; nothing else is sent until imageResponseHandler is called back.
            uploadImage(imageResponseHandler, image);
        } else {
            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("template_id", templateId));
            postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonString(metaInfoMap)));
            postParams.add(new BasicNameValuePair("receiver_id", receiverId));
            // Without an image, the version code is taken from the context argument rather than
            // from the handler's context.
            postParams.add(new BasicNameValuePair("appver", Integer.toString(ApiUtils.getVersionCode(context))));
            Logger.getInstance().debug(postParams.toString());
            ApiRequestManager.requestApi(HttpMethod.Post, ApiUrls.getJsonPath("chats", "link_v3"), responseHandler, postParams, false);
        }
    }
    /**
     * Fetches story feed templates for the given scrap ID, sent as the ids parameter of a GET.
     */
    private void requestStoryTemplates(ResponseHandler responseHandler, String scrapId) {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("ids", scrapId));
        ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("story_feed", "templates"), responseHandler, postParams, false);
    }


    /**
     * Asks the server whether the user can post to the story, sending the app version name and the
     * locale language. The handler's context supplies the package info.
     */
    private void requestCanPost(ResponseHandler responseHandler, Locale locale) {
        try {
            Context context = responseHandler.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = packageInfo.versionName;

            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("appver", appVersion));
            postParams.add(new BasicNameValuePair("lang", locale.getLanguage()));
            ApiRequestManager.requestApi(HttpMethod.Get, ApiUrls.getJsonPath("story", "canpost"), responseHandler, postParams, false);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(e);
            // If the app's own package info cannot be found, no request is sent and MSG_ERROR
            // carries arg2 ERROR_CODE_NEG500 with no JSON object.
            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, 0, ERROR_CODE_NEG500));
        }
    }


    private void uploadImage(ResponseHandler responseHandler, Bitmap image) {
        // Uploads to the upload/game-sdk path; sendLinkMessage reads access_key and
        // info.original.filename from the response.
        ApiRequestManager.uploadImage(HttpMethod.Post, ApiUrls.getPath("upload", "game-sdk"), responseHandler, image, false);
    }

    private void postStoryScrap(ResponseHandler responseHandler, String scrapText, String content, String executeurl) {
        // The version name stays empty when the package lookup fails; the post is still sent.
        String appVersion = "";
        try {
            PackageInfo packageInfo = responseHandler.getContext().getPackageManager().getPackageInfo(responseHandler.getContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(e);
        }
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("appver", appVersion));
        postParams.add(new BasicNameValuePair("scrap_content", scrapText));
        postParams.add(new BasicNameValuePair("content", content));
        // Permission is fixed to A here, unlike postStoryWithMetainfo, which can send F.
        postParams.add(new BasicNameValuePair("permission", "A"));
        // The same execute URL appears twice, once tagged android and once ios, in the list
        // serialised by ApiUtils.toJsonArrayString.
        ArrayList<Map<String, String>> metaInfoList = new ArrayList<Map<String, String>>();
        Map<String, String> androidMetaInfo = new HashMap<String, String>();
        androidMetaInfo.put("os", "android");
        androidMetaInfo.put("executeurl", executeurl);
        metaInfoList.add(androidMetaInfo);
        Map<String, String> iosMetaInfo = new HashMap<String, String>();
        iosMetaInfo.put("os", "ios");
        iosMetaInfo.put("executeurl", executeurl);
        metaInfoList.add(iosMetaInfo);
        postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonArrayString(metaInfoList)));
        ApiRequestManager.requestApi(HttpMethod.Post, ApiUrls.getJsonPath("story", "post"), responseHandler, postParams, false);
    }


    /**
     * 스토리 포스팅 가능 여부를 확인한 뒤 포스팅 Activity를 시작한다.
     * @param activity
     * @param responseHandler
     * @param postString
     * @param image
     */
    public void startPostStoryActivity(final ResponseHandler responseHandler, final Activity activity, final Class<?> cls, final Bitmap image, final String postString) {
        // Captured up front because both the canpost request and the error dialog use its
        // language.
        final Locale locale = activity.getResources().getConfiguration().locale;
        this.requestCanPost(new ResponseHandler(activity.getApplicationContext()) {
            @Override
            protected void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                // With no error body, the caller gets ERROR_CODE_NEG500 with arg1 0 and no object.
                if (jsonObj == null) {
                    Logger.getInstance().error("startPostStoryActivity, onError");
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, 0, ERROR_CODE_NEG500));
                } else {
                    switch (errorCode) {
                        // For these three codes the user sees a localized dialog, and the caller
                        // gets ERROR_CODE_NEG500 with a cancel error object instead of the
                        // original code. Any other code is passed through unchanged.
                        case KakaoApiClient.ERROR_CODE_NEG21:
                        case KakaoApiClient.ERROR_CODE_NEG20:
                        case KakaoApiClient.ERROR_CODE_NEG13: {
                            showErrorDialog(activity, ApiErrors.getLocalizedMessage(errorCode, locale.getLanguage()));
                            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, ERROR_CODE_NEG500, ApiErrors.cancelError()));
                            break;
                        }
                        default:
                            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
                            break;
                    }
                }
            }

            @Override
            protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                // When posting is allowed, the bitmap is first written to a file, and only its
                // path goes into the intent along with the post text.
                try {
                    Intent intent = new Intent(activity, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(EXTRA_IMAGE_PATH, ImageFileWriter.saveBitmap(activity, image));
                    intent.putExtra(EXTRA_POST_STRING, postString);
                    activity.startActivity(intent);
                } catch (IOException e) {
                    // If writing the image fails, ERROR_CODE_NEG500 is reported and the activity
                    // is not started.
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, ERROR_CODE_NEG500, ApiErrors.unknownError()));
                }
            }
        }, locale);
    }

    private void showErrorDialog(Activity activity, CharSequence message) {
        // Nothing is shown without an activity or with a null or empty message.
        if (activity == null || message == null || message.length() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Both story upload methods target the upload path segment: this one sends an in-memory
     * Bitmap, uploadFileToStory a file on disk.
     */
    public void uploadImageToStory(ResponseHandler responseHandler, Bitmap image) {
        ApiRequestManager.uploadImage(HttpMethod.Post, ApiUrls.getPathSegment("upload"), responseHandler, image, false);
    }

    public void uploadFileToStory(ResponseHandler responseHandler, File localPath) {
        ApiRequestManager.uploadImageFile(HttpMethod.Post, ApiUrls.getPathSegment("upload"), responseHandler, localPath, false);
    }


    public void postStoryFeedTemplate(final ResponseHandler responseHandler, final String scrapId, final String message, final String executeurl) {
        // Two requests in sequence: a template lookup for scrapId, then postStoryScrap with that
        // template's scrap. The caller's handler receives only the final result or the first
        // error.
        requestStoryTemplates(new ResponseHandler(responseHandler.getContext()) {
            @Override
            protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                try {
                    JSONArray storyFeedArr = jsonObj.getJSONArray("story_feed");
                    // Only the first story_feed entry is used. An empty array or a missing key
                    // throws JSONException, which is reported as MSG_ERROR with the template
                    // response's status and code.
                    JSONObject storyFeedObj = storyFeedArr.getJSONObject(0);
                    String scrapStr = storyFeedObj.getString("scrap");
                    Boolean editable = storyFeedObj.getBoolean("enabled");
                    String contentStr;
                    // When the template's enabled flag is true the caller's message is posted;
                    // otherwise the template's own message replaces it.
                    if (editable) {
                        contentStr = message;
                    } else {
                        contentStr = storyFeedObj.getString("message");
                    }
                    // Relays the scrap post result unchanged to the caller's handler.
                    ResponseHandler scrapHandler = new ResponseHandler(responseHandler.getContext()) {
                        @Override
                        protected void onSuccess(int httpStatus, int errorCode, JSONObject jsonObj) {
                            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_SUCCESS, httpStatus, errorCode, jsonObj));
                        }

                        @Override
                        protected void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                            responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
                        }
                    };
                    postStoryScrap(scrapHandler, scrapStr, contentStr, executeurl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
                }
            }

            @Override
            protected void onError(int httpStatus, int errorCode, JSONObject jsonObj) {
                Logger.getInstance().debug("storyFeedTemplate error");
                responseHandler.sendMessage(Message.obtain(responseHandler, ApiRequest.MSG_ERROR, httpStatus, errorCode, jsonObj));
            }
        }, scrapId);
    }

    /**
     * Posts text with a media path that was already uploaded. onlymefriend selects permission F,
     * otherwise A, and a null metaInfoMap leaves out the metainfo parameter entirely.
     */
    public void postStoryWithMetainfo(ResponseHandler responseHandler, String scrapText, String imagePath, boolean onlymefriend, ArrayList<Map<String, String>> metaInfoMap) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = responseHandler.getContext().getPackageManager().getPackageInfo(responseHandler.getContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(e);
        }
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("appver", appVersion));
        postParams.add(new BasicNameValuePair("content", scrapText));
        postParams.add(new BasicNameValuePair("media_path", imagePath));
        postParams.add(new BasicNameValuePair("permission", onlymefriend ? "F" : "A"));
        if (metaInfoMap != null) postParams.add(new BasicNameValuePair("metainfo", ApiUtils.toJsonArrayString(metaInfoMap)));
        ApiRequestManager.requestApi(HttpMethod.Post, ApiUrls.getJsonPath("story", "post"), responseHandler, postParams, false);
    }

    /**
     * accessToken, refreshToken을 설정한다.
     *
     * @param accessToken OAuth2 access token
     * @param refreshToken OAuth2 refresh token
     */
    public void setTokens(String accessToken, String refreshToken) {
        // Tokens are stored in the TokenManager singleton, shared by every client instance.
        TokenManager.getInstance().setTokens(accessToken, refreshToken);
    }


    /**
     * OAuth2 인증 후 토큰을 발급 받기 위한 redirect Uri를 세팅한다.
     *
     * @param redirectUri : OAuth2 인증 후 토큰을 발급 받기 위한 redirect Uri
     */
    public void setRedirectUri(String redirectUri) {
        // Same non-empty check as the constructors; an invalid value throws before the stored URI
        // changes.
        if (StringUtils.isEmpty(redirectUri)) {
            throw new IllegalArgumentException("redirectUri is invalid.");
        }
        TokenManager.getInstance().setRedirectUri(redirectUri);
    }

    /**
     * 커스텀된 로그인 기능을 사용할 때, access token, refresh token이 변경되면 이벤트를 수신할 리스너
     *
     */
    public interface SessionListener {
        void onTokenChanged(String accessToken, String refreshToken);
    }

    /**
     * 로그레벨
     *
     */
    public static enum LogLevel {Verbose, Debug, Info, Warn, Error, Release}
}
