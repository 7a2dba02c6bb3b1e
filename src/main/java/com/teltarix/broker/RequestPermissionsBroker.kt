/*
 * Asks for the list of permissions in the "permissions" parameter through d0_2 and returns its
 * content under "granted".
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.ui.d0_2

class RequestPermissionsBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val permissions = request.getParameter("permissions") as List<String>
        val requestResult = d0_2.requestPermissions(activity, permissions)
        // A failed request is passed back as its own result, so the "granted" map is built only on
        // success.
        if (!requestResult.isSuccess) {
            return ApiResult.getResult(requestResult)
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", requestResult.content)
        return ApiResult.getSuccessResult(response)
    }
}
