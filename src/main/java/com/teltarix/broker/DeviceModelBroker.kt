/*
 * Returns the device model from SystemInfo as a one-entry success map; the activity and request
 * arguments are not read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.SystemInfo

internal class DeviceModelBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val deviceModel = SystemInfo.getDeviceModel()

        val response = LinkedHashMap<String, String?>()
        // Stored as is, with no null assertion, because the map allows null values.
        response["deviceModel"] = deviceModel

        return InterfaceResult.getSuccessResult(response)
    }
}
