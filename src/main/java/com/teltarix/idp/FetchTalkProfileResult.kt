/*
 * Returns KakaoApi.requestTalkProfile's result unchanged, suspending until it completes.
 */
package com.teltarix.idp

import com.kakao.sdk.talk.model.TalkProfile
import com.teltarix.KGResult
import com.teltarix.kakao.KakaoApi

private suspend fun fetchTalkProfileResult(): KGResult<TalkProfile?> {
    return KakaoApi.requestTalkProfile()
}
