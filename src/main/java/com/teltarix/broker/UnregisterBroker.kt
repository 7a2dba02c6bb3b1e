/*
 * Turns o0_2.unregister into a blocking call: an UnregisterCallback shares a fresh ResultLock with
 * request, which waits on it and returns the ApiResult the callback placed there.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class UnregisterBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock: ResultLock<ApiResult<Void?>?> = ResultLock.createLock()
        o0_2.unregister(activity, UnregisterCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        return lock.content!!
    }

}
