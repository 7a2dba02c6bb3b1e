/*
 * Broker handler that reports the current access token's expiry time under the key result, or an
 * error code when the SDK is not authorized.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.auth.Login
import com.teltarix.core.GameSdk

class GetAccessTokenExpiry : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        // This check runs first so that the forced non-null reads below are only reached once the
        // SDK is authorized; otherwise result code 3002 is returned.
        if (GameSdk.getInstance().isNotAuthorized) {
            return InterfaceResult.getResult(3002)
        }

        val expiry = Login.getLoginData()!!.accessToken!!.expiryTime
        val resultMap: MutableMap<String, Any?> = LinkedHashMap()
        resultMap["result"] = expiry
        return InterfaceResult.getSuccessResult(resultMap)
    }

}
