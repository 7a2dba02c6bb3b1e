/*
 * Completes an IdpConnectBroker request by storing the result in the shared lock, then unlocking
 * so the waiter reads it.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class IdpConnectCallback(private val lock: ResultLock<ApiResult<Void?>?>) : ResultCallback<Void?> {

    override fun onResult(result: ApiResult<Void?>?) {
        lock.setContent(result)
        lock.unlock()
    }

}
