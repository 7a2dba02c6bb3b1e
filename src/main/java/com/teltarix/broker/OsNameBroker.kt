/*
 * Returns the operating system name from SystemInfo in a one-entry success map; neither argument
 * is read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.SystemInfo

internal class OsNameBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val osName = SystemInfo.getOSName()

        val response = LinkedHashMap<String, String?>()
        // Stored without a null assertion, since the map's values are nullable.
        response["osName"] = osName

        return InterfaceResult.getSuccessResult(response)
    }
}
