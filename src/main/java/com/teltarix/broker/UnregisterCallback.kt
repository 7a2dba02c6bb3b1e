/*
 * Stores the unregister result in the shared lock and then unlocks it, letting the waiting
 * UnregisterBroker request return it.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class UnregisterCallback(private val lock: ResultLock<ApiResult<Void?>?>) : ResultCallback<Void?> {

    override fun onResult(result: ApiResult<Void?>?) {
        lock.setContent(result)
        lock.unlock()
    }

}
