/*
 * Stores the result of a start with an app id in the lock, then unlocks it so the broker can read
 * it.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

class StartWithAppIdCallback(private val lock: ResultLock<ApiResult<Void>>) : ResultCallback<Void> {
    override fun onResult(result: ApiResult<Void>?) {
        lock.setContent(result)
        lock.unlock()
    }
}
