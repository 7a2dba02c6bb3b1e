/*
 * Answers a request with the device id, wrapped in a success result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.SystemInfo

internal class DeviceIdBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val deviceId = SystemInfo.getDeviceId()
        return ApiResult.getSuccessResult(LinkedHashMap<String, Any>().also {
            // The !! throws if SystemInfo returns no id, rather than storing null.
            it["deviceId"] = deviceId!!
        })
    }
}
