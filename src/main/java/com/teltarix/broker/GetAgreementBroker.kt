/*
 * Reads the stored agreement map through c_2 for this activity and returns it under "result".
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.c_2
import com.teltarix.ApiResult

class GetAgreementBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val agreementDic: Map<String, Boolean>? = c_2.getAgreement(activity)
        val responseDic: MutableMap<String, Any> = LinkedHashMap()
        // A null map becomes an empty map, so callers always find a map under "result".
        responseDic.put("result", agreementDic ?: LinkedHashMap<String, Boolean>())
        return ApiResult.getSuccessResult(responseDic)
    }
}
