/*
 * Answers a broker request with the session's current access token, placed under the "result" key
 * of a success result, whatever parameters the request carries.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Session
import java.util.LinkedHashMap

class AccessTokenBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {

        val accessToken = Session.getAccessToken()

        val response = LinkedHashMap<String, Any?>()
        response["result"] = accessToken
        return ApiResult.getSuccessResult(response)
    }
}
