/*
 * Reads the advertising ID for the given activity and returns it as a one-entry success map; the
 * request argument is not read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.util.AdvertisingUtil

internal class AdvertisingIdBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val advertisingId = AdvertisingUtil.getAdvertisingId(activity)

        val response = LinkedHashMap<String, String?>()
        // The map's values are nullable, so the ID is stored without any null check.
        response["advertisingId"] = advertisingId

        return InterfaceResult.getSuccessResult(response)
    }
}
