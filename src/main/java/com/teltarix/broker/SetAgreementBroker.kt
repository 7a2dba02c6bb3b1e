package com.teltarix.broker

import android.app.Activity
import com.teltarix.c_2
import com.teltarix.i0_2

class SetAgreementBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        // Throws if the parameter is null or not a Map; the cast does not check key or value
        // types.
        val agreementDic = request.getParameter("agreementDic") as Map<String, Boolean>
        c_2.setAgreement(activity, agreementDic)
        return i0_2.getSuccessResult()
    }
}
