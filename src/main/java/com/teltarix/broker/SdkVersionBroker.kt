/*
 * Answers every request with a map whose "sdkVersion" entry is a string literal written into this
 * code. The request's parameters are never read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult

class SdkVersionBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["sdkVersion"] = "3.16.0"
        return InterfaceResult.getSuccessResult(map)
    }
}
