/*
 * Saves the request's "referrer" string through ReferralManager, using the calling Activity as
 * context, and returns success once the save call returns.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import n3.ReferralManager

class ReferrerSaveBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        val referrer = request.getParameter("referrer") as String
        ReferralManager.saveReferrer(activity, referrer)
        return InterfaceResult.getSuccessResult()
    }
}
