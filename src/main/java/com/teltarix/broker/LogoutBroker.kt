/*
 * Runs o0_2.logout with the calling activity, then blocks on a ResultLock until LogoutCallback
 * delivers the ApiResult, which request returns; no request parameters are read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class LogoutBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock: ResultLock<ApiResult<Void?>?> = ResultLock.createLock()
        o0_2.logout(activity, LogoutCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        return lock.content!!
    }

}
