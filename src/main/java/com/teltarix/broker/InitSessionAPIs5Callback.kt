/*
 * Stores the result in the shared lock before unlocking it, so the broker released by unlock
 * already finds it in content.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

class InitSessionAPIs5Callback(private val lock: ResultLock<ApiResult<Void>>) : ResultCallback<Void> {
    override fun onResult(res: ApiResult<Void>?) {
        lock.content = res
        lock.unlock()
    }
}
