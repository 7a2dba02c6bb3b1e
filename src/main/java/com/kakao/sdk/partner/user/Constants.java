package com.kakao.sdk.partner.user;

import kotlin.i0_2;

import v5.l_2;

@i0_2(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0006", d2 = {"Lcom/kakao/sdk/partner/user/Constants;", "", "()V", "GUARDIAN_TOKEN", "", "SCOPES", "partner-user_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public final class Constants {
    @l_2
    public static final Constants INSTANCE = new Constants();
    @l_2
    public static final String GUARDIAN_TOKEN = "guardian_token";
    @l_2
    public static final String SCOPES = "scopes";
    
    private Constants() {
        super();
    }
}
