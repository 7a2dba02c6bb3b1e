package com.teltarix.broker

import android.app.Activity
import com.teltarix.i0_2
import com.teltarix.ui.d0_2

class RequestPermissionBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        val permission = request.getParameter("permission") as String
        val requestResult = d0_2.requestPermission(activity, permission)
        // A failed request returns its own result as is; "granted" is set only after a successful
        // request.
        if (!requestResult.isSuccess) {
            return i0_2.getResult(requestResult)
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", requestResult.content)
        return i0_2.getSuccessResult(response)
    }
}
