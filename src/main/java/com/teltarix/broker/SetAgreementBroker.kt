/*
 * Stores the agreement map from the "agreementDic" parameter through c_2 and reports success with
 * no payload.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.c_2
import com.teltarix.ApiResult

class SetAgreementBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // At run time the cast checks only that the value is a Map; key and value types are not
        // checked.
        val agreementDic = request.getParameter("agreementDic") as Map<String, Boolean>
        c_2.setAgreement(activity, agreementDic)
        return ApiResult.getSuccessResult()
    }
}
