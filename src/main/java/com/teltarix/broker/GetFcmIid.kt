/*
 * Broker handler that fetches the push instance ID from PushManager and returns it in a map under
 * the key result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.push.PushManager

class GetFcmIid : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val fcmiid = PushManager.getFCMIID()
        val resultMap = LinkedHashMap<String, Any?>()
        // The value is stored even when null, because the map allows null values, and no
        // authorization check comes before it.
        resultMap.put("result", fcmiid)
        return InterfaceResult.getSuccessResult(resultMap)
    }
}
