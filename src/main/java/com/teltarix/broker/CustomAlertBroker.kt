/*
 * Handles a request that names an alert type by registering a show handler for that type with the
 * shared CoreManager, then returns success. The registered handler does nothing but log an error
 * when it is invoked.
 */
package com.teltarix.broker

import android.app.Activity
import android.util.Log
import com.teltarix.CustomAlert
import com.teltarix.InterfaceResult
import com.teltarix.core.CoreManager

class CustomAlertBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        // A missing "type" parameter gives null here instead of throwing, and that null is passed
        // straight to getType.
        val type = request.getParameter("type") as String?

        val alertType = CustomAlert.AlertType.getType(type)

        CoreManager.getInstance().registerShowCustomAlertHandler(alertType, object : CustomAlert.ShowHandler {
            override fun onShow(activity: Activity?, alert: CustomAlert.Alert?, callback: CustomAlert.Callback?) {
                Log.e(TAG, "Never get Here.")
            }
        })

        return InterfaceResult.getSuccessResult()
    }

    companion object {
        private const val TAG = "InterfaceBrokerManager"
    }
}
