package com.kakao.sdk.partner.auth;

import kotlin.i0_2;

import v5.l_2;

@i0_2(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u000e\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0012", d2 = {"Lcom/kakao/sdk/partner/auth/Constants;", "", "()V", "ACCESS_TOKEN", "", "ADULTS_ONLY", "AGE_AUTH_PATH", "AGE_AUTH_SCHEME", "AGE_LIMIT", "API_TYPE", "AUTH_FROM", "AUTH_LEVEL", "GROUP_REFRESH_TOKEN", "RETURN_URL", "SKIP_TERM", "STATUS", "TOKEN_TYPE", "UNDER_AGE", "partner-auth_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public final class Constants {
    @l_2
    public static final Constants INSTANCE = new Constants();
    @l_2
    public static final String ACCESS_TOKEN = "access_token";
    @l_2
    public static final String TOKEN_TYPE = "token_type";
    @l_2
    public static final String GROUP_REFRESH_TOKEN = "group_refresh_token";
    @l_2
    public static final String SKIP_TERM = "skip_term";
    @l_2
    public static final String AGE_LIMIT = "age_limit";
    @l_2
    public static final String UNDER_AGE = "under_age";
    @l_2
    public static final String ADULTS_ONLY = "adults_only";
    @l_2
    public static final String RETURN_URL = "return_url";
    @l_2
    public static final String STATUS = "status";
    @l_2
    public static final String AUTH_FROM = "auth_from";
    @l_2
    public static final String API_TYPE = "api";
    @l_2
    public static final String AUTH_LEVEL = "auth_level";
    @l_2
    public static final String AGE_AUTH_PATH = "ageauths/main.html";
    @l_2
    public static final String AGE_AUTH_SCHEME = "ageauth";
    
    private Constants() {
        super();
    }
}
