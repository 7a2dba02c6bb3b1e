package com.teltarix.broker

import android.app.Activity
import com.teltarix.i0_2
import com.teltarix.ui.d0_2

class CheckPermissionsBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        // The cast checks only the List type, not the elements; a null parameter throws.
        val permissions = request.getParameter("permissions") as List<String>
        val requestResult = d0_2.checkPermissions(activity, permissions)
        if (!requestResult.isSuccess) {
            return i0_2.getResult(requestResult)
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", requestResult.content)
        return i0_2.getSuccessResult(response)
    }
}
