/*
 * Resumes the session and returns the result that ResumeCallback stores in the shared lock, read
 * after lock() is called.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Session
import com.teltarix.util.ResultLock

class ResumeBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<Void>>()

        Session.resume(activity, ResumeCallback(lock))
        lock.lock()

        // The `!!` throws if the callback delivered a null result.
        return lock.content!!
    }
}
