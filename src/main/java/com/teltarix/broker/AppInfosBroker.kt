/*
 * Turns the callback-based app-info load into a direct answer: an AppInfosCallback stores the
 * outcome in a shared ResultLock, and the result is read only after lock() is called.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Session
import com.teltarix.util.ResultLock
import java.util.LinkedHashMap

class AppInfosBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<List<Session.a_2>>>()

        Session.loadAppInfos(activity, AppInfosCallback(lock))
        lock.lock()

        // The `!!` throws if the callback delivered a null result.
        val result = lock.content!!
        // A failed result goes back unchanged, keeping its own code and description.
        if (!result.isSuccess) {
            return result
        }

        val appInfos = result.content!!

        val response = LinkedHashMap<String, Any?>()
        response["appInfos"] = appInfos

        return ApiResult.getSuccessResult(response)
    }
}
