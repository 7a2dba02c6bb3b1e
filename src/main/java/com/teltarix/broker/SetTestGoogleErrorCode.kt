/*
 * Broker handler that sets GameSdk's test Google error code from the numeric code parameter.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.GameSdk

class SetTestGoogleErrorCode : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val code = request.getParameter("code") as Number

        // Fractions are truncated and zero becomes 200: 0 stores 200, 404 stores 404, and 3.9
        // stores 3.
        code.toInt().also {
            GameSdk.testGoogleErrorCode = if (0 == it) 200 else it
        }
        return InterfaceResult.getSuccessResult()
    }

}
