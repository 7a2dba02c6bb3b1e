package com.kakao.sdk.partner.user;


import org.jetbrains.annotations.NotNull;

public final class Constants {
    @NotNull
    public static final Constants INSTANCE = new Constants();
    @NotNull
    public static final String GUARDIAN_TOKEN = "guardian_token";
    @NotNull
    public static final String SCOPES = "scopes";
    
    private Constants() {
        super();
    }
}
