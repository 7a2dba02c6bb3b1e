/*
 * Stores the connect result in the shared lock before unlocking it, so the blocked
 * KakaoConnectBroker request can read it.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class KakaoConnectCallback(private val lock: ResultLock<ApiResult<Void?>?>) : ResultCallback<Void?> {

    override fun onResult(result: ApiResult<Void?>?) {
        lock.setContent(result)
        lock.unlock()
    }

}
