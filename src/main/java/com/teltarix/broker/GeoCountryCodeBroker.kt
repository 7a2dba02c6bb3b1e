/*
 * Answers an interface request with the geo country code from SystemInfo, returned as a one-entry
 * success map; the request is not read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.SystemInfo

internal class GeoCountryCodeBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val geoCountryCode = SystemInfo.getGeoCountryCode()

        val response = LinkedHashMap<String, String?>()
        // A null geo country code makes !! throw NullPointerException, so no result is returned.
        response["geoCountryCode"] = geoCountryCode!!

        return InterfaceResult.getSuccessResult(response)
    }
}
