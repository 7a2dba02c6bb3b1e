/*
 * Records the logout result in the shared lock before unlocking, so LogoutNoActivityBroker reads a
 * result once woken.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class LogoutNoActivityCallback(private val lock: ResultLock<ApiResult<Void>?>) : ResultCallback<Void> {

    override fun onResult(result: ApiResult<Void>?) {
        lock.setContent(result)
        lock.unlock()
    }

}
