/*
 * Hands the image file path from the request to CoreManager's share request. Success is returned
 * once that call returns, whatever it does with the path.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.CoreManager

class SnsShareBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        val imagePath = request.getParameter("imagePath") as String
        CoreManager.getInstance().requestSnsShare(imagePath)
        return InterfaceResult.getSuccessResult()
    }
}
