package com.kakao.sdk.partner.auth;


import org.jetbrains.annotations.NotNull;

public final class Constants {
    @NotNull
    public static final Constants INSTANCE = new Constants();
    @NotNull
    public static final String ACCESS_TOKEN = "access_token";
    @NotNull
    public static final String TOKEN_TYPE = "token_type";
    @NotNull
    public static final String GROUP_REFRESH_TOKEN = "group_refresh_token";
    @NotNull
    public static final String SKIP_TERM = "skip_term";
    @NotNull
    public static final String AGE_LIMIT = "age_limit";
    @NotNull
    public static final String UNDER_AGE = "under_age";
    @NotNull
    public static final String ADULTS_ONLY = "adults_only";
    @NotNull
    public static final String RETURN_URL = "return_url";
    @NotNull
    public static final String STATUS = "status";
    @NotNull
    public static final String AUTH_FROM = "auth_from";
    @NotNull
    public static final String API_TYPE = "api";
    @NotNull
    public static final String AUTH_LEVEL = "auth_level";
    @NotNull
    public static final String AGE_AUTH_PATH = "ageauths/main.html";
    @NotNull
    public static final String AGE_AUTH_SCHEME = "ageauth";
    
    private Constants() {
        super();
    }
}
