/*
 * Answers an interface request with the system country code, wrapped in a one-entry success map;
 * the request argument is unused.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.SystemInfo

internal class CountryCodeBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val countryCode = SystemInfo.getCountryCode()

        val response = LinkedHashMap<String, String?>()
        // The !! throws NullPointerException when the country code is null, so no result is
        // returned then.
        response["countryCode"] = countryCode!!

        return InterfaceResult.getSuccessResult(response)
    }
}
