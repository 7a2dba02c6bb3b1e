/*
 * Runs Session.logout and blocks the calling thread until InitSessionAPIs7Callback stores its
 * result in a shared ResultLock, then returns that result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Session
import com.teltarix.util.ResultLock

class InitSessionAPIs7Broker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<Void>>()

        Session.logout(activity, InitSessionAPIs7Callback(lock))

        // Wait until the callback has stored the result
        lock.lock()

        // If the callback was given null, !! throws NullPointerException instead of returning.
        return lock.content!!
    }
}
