/*
 * Stops the Firebase trace with the given numeric id, passing the request's attributes along, and
 * returns success.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.CoreManager

class FirebaseTraceStopBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        // Any Number type is accepted here. toInt truncates, so 3.9 becomes 3.
        val traceId = (request.getParameter("traceId") as Number).toInt()
        val attribute = request.getParameter("attribute") as Map<String, String>

        CoreManager.getInstance().stopFirebaseTraceOnUnity(traceId, attribute)
        return InterfaceResult.getSuccessResult()
    }
}
