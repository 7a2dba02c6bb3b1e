/*
 * Reads the "response" string sent from Unity and only writes it to the debug log, then returns
 * success.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.Logger

class UnityResponseBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        // This throws if "response" is missing or is not a String, so no success result is
        // returned in that case.
        val data = request.getParameter("response") as String
        Logger.d(TAG, "Response String From Unity: $data")

        return InterfaceResult.getSuccessResult()
    }

    companion object {
        private const val TAG = "InterfaceBrokerManager"
    }
}
