/*
 * Stores a session result that carries no content in the given lock, then unlocks it, always in
 * that order.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

class SessionVoidCallback(private val lock: ResultLock<ApiResult<Void>>) : ResultCallback<Void> {

    override fun onResult(result: ApiResult<Void>?) {
        lock.setContent(result)
        lock.unlock()
    }
}
