/*
 * Stores the result in the shared lock before unlocking it, releasing whatever thread is waiting
 * on that same lock.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

class InitSessionForCustomUIAPIs2Callback(private val lock: ResultLock<ApiResult<Void>>) : ResultCallback<Void> {
    override fun onResult(res: ApiResult<Void>?) {
        lock.content = res
        lock.unlock()
    }
}
