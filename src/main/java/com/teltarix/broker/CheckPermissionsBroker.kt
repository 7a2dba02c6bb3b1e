/*
 * Checks the list of permissions in the "permissions" parameter through d0_2 and wraps the answer
 * for the caller.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.ui.d0_2

class CheckPermissionsBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val permissions = request.getParameter("permissions") as List<String>
        val requestResult = d0_2.checkPermissions(activity, permissions)
        // A failed check is returned unchanged; on success the content goes under "granted" in
        // whatever shape d0_2 gives it.
        if (!requestResult.isSuccess) {
            return ApiResult.getResult(requestResult)
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", requestResult.content)
        return ApiResult.getSuccessResult(response)
    }
}
