package com.teltarix

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 추천 초대 친구 목록를 비동기로 가져온다.
 *
 *
 * <pre>
 * KGKakaoProfile.loadRecommendedInvitableFriendProfiles(0, 10, callback);
 * </pre>
 *
 * @param offset  목록을 가져오기 위한 시작 offset 값<br></br>
 * 정렬 순서를 유지한 상태로 목록의 시작점을 지정하고 싶을 때 설정한다.
 * @param limit   목록의 크기 값<br></br>
 * 목록을 적당한 크기로 나누어 가져오고자 할 때 조절한다.
 * @param callback [ResultCallback] 콜백
 */
fun KGKakaoProfile.Companion.loadRecommendedInvitableFriendProfiles(offset: Int, limit: Int, callback: ResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>?) {
    // If the request throws, coroutineExceptionHandler receives it and the callback is never
    // invoked.
    CoroutineScope(coroutineExceptionHandler).launch {
        val result = requestInvitableFriendProfiles(-1, offset, limit)

        // 결과 콜백은 메인 스레드에서 전달한다.
        withContext(Dispatchers.Main) {
            // A null callback discards the result; the request still runs.
            callback?.onResult(result)
        }
    }
}
