package com.teltarix

import android.app.Activity
import com.teltarix.kakao.KakaoAuth
import com.teltarix.log.EventLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 연령 인증 여부를 확인하는 요청을 비동기로 진행한다.
 *
 *
 * <pre>
 * KGKakaoProfile.requestAgeVerification(activity, callback);
 * </pre>
 *
 * @param activity  [Activity]
 * @param callback [ResultCallback] 콜백
 */
fun KGKakaoProfile.Companion.requestAgeVerification(activity: Activity?, callback: ResultCallback<Void?>?) {
    CoroutineScope(coroutineExceptionHandler).launch {
        // Only the code and description of the age check are carried into the KGResult.
        val result = KakaoAuth.checkAgeAuth(activity, false)
            .run { KGResult.getResult(code, description) }

        // 결과 콜백과 이벤트 전송은 메인 스레드에서 진행한다.
        withContext(Dispatchers.Main) {
            callback?.onResult(result)
            // The event is sent after the callback returns, and even when callback is null.
            EventLogger.sendEvent("KGKakaoProfile", "requestAgeVerification", result)
        }
    }
}
