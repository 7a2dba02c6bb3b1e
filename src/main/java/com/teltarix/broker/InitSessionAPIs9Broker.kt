/*
 * Answers at once, with no lock or callback: the value of GameSdk's isAuthorized goes into a map
 * under the key "result", returned as a success result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.core.GameSdk
import com.teltarix.ApiResult

class InitSessionAPIs9Broker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val result = GameSdk.getInstance().isAuthorized()
        val data: MutableMap<String, Any> = LinkedHashMap()
        data["result"] = result

        return ApiResult.getSuccessResult(data)
    }
}
