/*
 * Blocks until the o0_2.logout overload that takes only a callback stores its ApiResult in a
 * shared ResultLock; the lock is typed ApiResult<Void>, matching LogoutNoActivityCallback's
 * non-null type argument.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class LogoutNoActivityBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock: ResultLock<ApiResult<Void>?> = ResultLock.createLock()
        o0_2.logout(LogoutNoActivityCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        return lock.content!!
    }

}
