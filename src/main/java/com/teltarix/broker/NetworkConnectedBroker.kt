/*
 * Reports whether the network is connected, as the networkConnected entry of a success result;
 * nothing is taken from the request.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.SystemInfo

internal class NetworkConnectedBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val networkConnected = SystemInfo.isNetworkConnected()
        return ApiResult.getSuccessResult(LinkedHashMap<String, Any>().also {
            it["networkConnected"] = networkConnected
        })
    }
}
