/*
 * Converts a Kakao login outcome into a KGResult for the supplied callback. An error is classified
 * into a result code and detail, and a success yields the access token.
 */
package com.teltarix.idp

import com.kakao.sdk.auth.model.OAuthToken
import com.teltarix.KGLogger
import com.teltarix.KGResult
import com.teltarix.kakao.KakaoErrorUtils

/**
 * KakaoSDK 로그인 콜백 어댑터
 * KGKakao2Auth.LoginCallback 추상 메서드를 invoke()로 구현
 */
internal class LoginCallbackAdapter(
    private val callback: (KGResult<String?>) -> Unit
) : KGKakao2Auth.LoginCallback {

    override fun invoke(token: OAuthToken?, error: Throwable?) {
        try {
            val result = if (error != null) {
                KGLogger.d("KGKakao2Auth", "loginWithKakaoTalk Failed: $error")
                // The pair's first and second values are passed to getResult as they stand.
                val classifiedError = KakaoErrorUtils.classifyKakaoError(error)
                KGResult.getResult(classifiedError.first, classifiedError.second)
            } else {
                KGLogger.d("KGKakao2Auth", "loginWithKakaoTalk Success")
                KGResult.getSuccessResult(token!!.accessToken)
            }
            callback(result)
        } catch (e: Exception) {
            callback(KGResult.getResult(4001))
        }
    }
}
