/*
 * Broker handler that clears the stored promotion preferences for the calling activity and then
 * reports success with no payload.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.promotion.PromotionPreferences

class ClearPromotionPreference : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        PromotionPreferences.clearPreference(activity)
        return InterfaceResult.getSuccessResult()
    }

}
