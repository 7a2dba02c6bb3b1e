/*
 * Turns the request's "idpCode" parameter into an Idp.Code, passes it to o0_2.login, and blocks
 * until InitSessionForCustomUIAPIs1Callback stores the result in the shared lock.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Idp
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class InitSessionForCustomUIAPIs1Broker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<Void>>()

        // The cast throws if the parameter is absent or not a String.
        val idpCode = request.getParameter("idpCode") as String
        var idp : Idp.Code? = null

        for (item in Idp.Code.values()) {
            // Names are compared ignoring case, and the first matching constant ends the search.
            if (item.name.equals(idpCode, true)) {
                idp = item
                break
            }
        }

        if(idp == null) {
            // An unknown code returns 4000 at once, without calling login or waiting on the lock.
            return ApiResult.getResult(4000, "invalid idp code: " + idpCode)
        }

        o0_2.login(activity, idp, InitSessionForCustomUIAPIs1Callback(lock))

        // Wait until the callback has stored the result
        lock.lock()

        return lock.content!!
    }
}
