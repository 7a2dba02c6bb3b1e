/*
 * Reports the current network type under the networkType key of a success result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.SystemInfo

internal class NetworkTypeBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val networkType = SystemInfo.getNetworkType()
        // Values are typed Any?, so a null network type is stored as is.
        return ApiResult.getSuccessResult(LinkedHashMap<String, Any?>().also {
            it["networkType"] = networkType
        })
    }
}
