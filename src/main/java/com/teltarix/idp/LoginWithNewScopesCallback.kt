/*
 * Bridges a Kakao login callback to a suspended coroutine. The token or error becomes a KGResult,
 * with errors classified by KakaoErrorUtils, and the coroutine resumes with that result as a
 * normal value.
 */
package com.teltarix.idp

import com.kakao.sdk.auth.model.OAuthToken
import com.teltarix.KGLogger
import com.teltarix.KGResult
import com.teltarix.kakao.KakaoErrorUtils
import kotlin.coroutines.Continuation

private class LoginWithNewScopesCallback(
    private val continuation: Continuation<KGResult<String?>>
) : (OAuthToken?, Throwable?) -> Unit {
    override fun invoke(token: OAuthToken?, error: Throwable?) {
        val result = if (error != null) {
            KGLogger.d("KGKakao2Auth", "loginWithKakaoTalk Failed: $error")
            val classifiedError = KakaoErrorUtils.classifyKakaoError(error)
            KGResult.getResult(classifiedError.first, classifiedError.second)
        } else {
            KGLogger.d("KGKakao2Auth", "loginWithKakaoTalk Success")
            KGResult.getSuccessResult(token!!.accessToken)
        }
        // Failures travel inside the KGResult rather than as a thrown exception.
        continuation.resumeWith(Result.success(result))
    }
}
