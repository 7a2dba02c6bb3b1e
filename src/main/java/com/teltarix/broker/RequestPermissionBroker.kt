/*
 * Asks for one permission named by the "permission" parameter through d0_2 and returns its content
 * under "granted".
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.ui.d0_2

class RequestPermissionBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // The cast throws if the parameter is missing or not a String, before any request is made.
        val permission = request.getParameter("permission") as String
        val requestResult = d0_2.requestPermission(activity, permission)
        if (!requestResult.isSuccess) {
            return ApiResult.getResult(requestResult)
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", requestResult.content)
        return ApiResult.getSuccessResult(response)
    }
}
