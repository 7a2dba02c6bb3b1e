/*
 * Blocks a request until o0_2.loginKakao reports back: authType is matched case-insensitively to
 * an n_2 constant, a KakaoLoginCallback shares a fresh ResultLock, and the ApiResult it stores is
 * returned.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.n_2
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class KakaoLoginBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock: ResultLock<ApiResult<Void?>?> = ResultLock.createLock()

        val authTypeStr: String = request.getParameter("authType") as String
        var authType: n_2? = null
        // When no constant name matches, authType remains null and loginKakao receives null.
        for (type in n_2.values()) {
            if (type.name.equals(authTypeStr, ignoreCase = true)) {
                authType = type
                break
            }
        }

        o0_2.loginKakao(activity, authType, KakaoLoginCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        return lock.content!!
    }

}
