package com.teltarix.idp;

import android.app.Activity;

import com.teltarix.ApiResult;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\bf\u0018\u00002\u00020\u0001J\u0018\u0010\u0006\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\u00050\u00042\u0006\u0010\u0003\u001a\u00020\u0002H&J\"\u0010\n\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\t0\u00042\u0006\u0010\u0003\u001a\u00020\u00022\b\u0010\b\u001a\u0004\u0018\u00010\u0007H&J\"\u0010\f\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\t0\u00042\u0006\u0010\u0003\u001a\u00020\u00022\b\u0010\u000b\u001a\u0004\u0018\u00010\tH&J\u0010\u0010\r\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\u00050\u0004H&J\u0010\u0010\u000e\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\u00050\u0004H&\u00a8\u0006\u000f", d2 = {"Lcom/teltarix/idp/IdpAuthHandler;", "", "Landroid/app/Activity;", "activity", "Lcom/teltarix/i0;", "Ljava/lang/Void;", "initialize", "", "extras", "Lcom/teltarix/idp/IdpAccount;", "idpLogin", "authData", "checkAuth", "logout", "unregister", "gamesdk_release"}, k = 1, mv = {1, 6, 0})
public interface IdpAuthHandler {
    
    @NotNull
    ApiResult<Void> initialize(@NotNull
    Activity activity);
    
    @NotNull
    ApiResult<IdpAccount> checkAuth(@NotNull
    Activity activity, @Nullable
    IdpAccount authData);
    
    @NotNull
    ApiResult<Void> logout() throws Exception;
    
    @NotNull
    ApiResult<Void> unregister() throws Exception;
    
    @NotNull
    ApiResult<IdpAccount> idpLogin(@NotNull
    Activity activity, @Nullable
    String extras);
}
