/*
 * Process-wide holder for the OAuth client credentials, the authorization code and the current
 * access and refresh tokens. ApiRequestManager and TokenRequest read and write it. Only the
 * creation of the instance is synchronized, and the rest are plain setters and getters. The app
 * learns of token changes through the SessionListener, and only when notifyTokenListener is
 * called. clearTokens calls it itself, while the setters leave that call to their callers.
 */
package com.kakao.api;

import com.kakao.api.util.StringUtils;

class TokenManager {
    private static TokenManager instance;

    //tokens
    private String accessToken;
    private String refreshToken;
    private KakaoApiClient.SessionListener tokenListener;

    //key
    private String authCode;
    private String clientId;
    private String clientSecret;
    private String redirectUri;

    private TokenManager() {
    }

    /**
     * Created lazily; the second null check under the class lock stops a second instance from
     * being created.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null)
                    instance = new TokenManager();
            }
        }
        return instance;
    }

    public void setTokenListener(KakaoApiClient.SessionListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Sets both tokens without notifying the listener.
     */
    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * True only when both tokens are non-empty.
     */
    public boolean hasTokens() {
        return !StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(refreshToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public KakaoApiClient.SessionListener getTokenListener() {
        return tokenListener;
    }

    /**
     * Passes the current pair, which is (null, null) after clearTokens. With no listener set, it
     * logs an error instead.
     */
    public void notifyTokenListener() {
        if (tokenListener != null) {
            tokenListener.onTokenChanged(accessToken, refreshToken);
        } else {
            Logger.getInstance().error("KakaoTokenListener is not set. See Kakao.setTokenListener(KakaoTokenListener)");
        }
    }

    /**
     * The fields are nulled before SessionPreferences is wiped, and the listener is told last, so
     * it receives (null, null).
     */
    public void clearTokens() {
        accessToken = null;
        refreshToken = null;
        SessionPreferences.getInstance().clearAll();
        notifyTokenListener();
    }

    /**
     * Behaves exactly like clearTokens.
     */
    public void logout() {
        clearTokens();
    }
}
