/*
 * Passes the request's "action" string to CoreManager's custom UI callback and returns success
 * once that call returns.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.CoreManager

class CustomUICallbackBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        // This throws if "action" is missing or is not a String, so the callback is never reached
        // in that case.
        val action = request.getParameter("action") as String
        CoreManager.getInstance().onCustomUICallback(action)
        return InterfaceResult.getSuccessResult()
    }
}
