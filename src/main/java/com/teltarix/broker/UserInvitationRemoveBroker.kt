/*
 * Removes stored user invitation data through ReferralManager for the calling Activity, ignores
 * the request's parameters, and returns success afterward.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import n3.ReferralManager

class UserInvitationRemoveBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        ReferralManager.removeUserInvitationData(activity)
        return InterfaceResult.getSuccessResult()
    }
}
