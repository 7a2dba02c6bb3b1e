/*
 * Starts a Firebase trace through CoreManager using the request's name and attributes. Whatever
 * that call returns is sent back under the "result" key.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.CoreManager

class FirebaseTraceStartBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        val name = request.getParameter("name") as String
        // The cast checks only that the value is a Map. The key and value types are not checked at
        // runtime.
        val attribute = request.getParameter("attribute") as Map<String, String>

        val result = CoreManager.getInstance().startFirebaseTraceOnUnity(name, attribute)
        val map: MutableMap<String, Any> = mutableMapOf()
        map["result"] = result
        return InterfaceResult.getSuccessResult(map)
    }
}
