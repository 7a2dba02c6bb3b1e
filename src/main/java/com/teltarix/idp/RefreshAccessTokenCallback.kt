/*
 * Resumes a suspended coroutine once a Kakao access-token-info check finishes. An error becomes a
 * classified KGResult, and success becomes the stored access token.
 */
package com.teltarix.idp

import com.kakao.sdk.auth.TokenManager
import com.kakao.sdk.user.model.AccessTokenInfo
import com.teltarix.KGLogger
import com.teltarix.KGResult
import com.teltarix.kakao.KakaoErrorUtils
import kotlin.coroutines.Continuation

private class RefreshAccessTokenCallback(
    private val continuation: Continuation<KGResult<String?>>
) : (AccessTokenInfo?, Throwable?) -> Unit {
    override fun invoke(info: AccessTokenInfo?, error: Throwable?) {
        val result = if (error != null) {
            KGLogger.d("KGKakao2Auth", "Fail UserApiClient.getInstance().accessTokenInfo: $error")
            val classifiedError = KakaoErrorUtils.classifyKakaoError(error)
            KGResult.getResult(classifiedError.first, classifiedError.second)
        } else {
            // On success the info argument is ignored, and the token currently held by
            // TokenManager is returned, which may be null.
            KGResult.getSuccessResult(TokenManager.instance.getToken()?.accessToken)
        }
        continuation.resumeWith(Result.success(result))
    }
}
