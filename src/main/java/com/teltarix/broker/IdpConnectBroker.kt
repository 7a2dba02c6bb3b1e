/*
 * Turns the asynchronous o0_2.connect into a blocking call: request matches the idpCode parameter
 * to an Idp.Code, hands connect an IdpConnectCallback that shares a fresh ResultLock, then returns
 * the ApiResult that callback stores.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Idp
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class IdpConnectBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock: ResultLock<ApiResult<Void?>?> = ResultLock.createLock()

        val idpCodeStr: String = request.getParameter("idpCode") as String
        var idpCode: Idp.Code? = null
        // Matching ignores case, so any capitalization of a constant's name selects it, and the
        // first match ends the loop.
        for (code in Idp.Code.values()) {
            if (code.name.equals(idpCodeStr, ignoreCase = true)) {
                idpCode = code
                break
            }
        }
        // An unmatched name returns code 4000 at once, before connect is called or the lock is
        // waited on.
        if (idpCode == null) {
            return ApiResult.getResult(4000, "invalid idp code: $idpCodeStr")
        }

        o0_2.connect(activity, idpCode, IdpConnectCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        return lock.content!!
    }

}
