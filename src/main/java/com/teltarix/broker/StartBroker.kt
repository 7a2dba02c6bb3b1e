/*
 * Starts the session, with or without an app id taken from the request, and reads the outcome from
 * a ResultLock filled by the matching callback. The reply always includes the isTestMode value
 * from c_2.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Session
import com.teltarix.util.ResultLock
import java.util.LinkedHashMap
import p3.c_2

class StartBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // A non-null parameter that is not a String makes this cast throw.
        val appId: String? = request.getParameter("appId") as String?

        val lock = ResultLock.createLock<ApiResult<Void>>()

        // Both a null and an empty "appId" select the start call that takes no app id.
        if (appId.isNullOrEmpty()) {
            Session.start(activity, StartWithoutAppIdCallback(lock))
        } else {
            Session.start(activity, appId, StartWithAppIdCallback(lock))
        }

        lock.lock()

        val result = lock.content!!
        if (result.isSuccess) {
            val response = LinkedHashMap<String, Any?>()
            response["isTestMode"] = c_2.isTestMode(activity)
            return ApiResult.getSuccessResult(response)
        } else {
            val response = LinkedHashMap<String, Any?>()
            response["isTestMode"] = c_2.isTestMode(activity)
            return ApiResult.getResult(result.code, result.description, response)
        }
    }
}
