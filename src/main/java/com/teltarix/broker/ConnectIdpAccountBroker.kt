/*
 * Connects an account for the identity provider named by the idpCode parameter, blocking until the
 * asynchronous connect call reports back through a ResultLock.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.Idp
import com.teltarix.IdpAccounts
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class ConnectIdpAccountBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<Void>>()
        val idpCodeStr = request.getParameter("idpCode") as String
        // Compares the text against each enum constant's name, ignoring case; no match yields null
        // and a 4000 error result.
        val idpCode = Idp.Code.values().firstOrNull { it.name.equals(idpCodeStr, true) }
        return if (idpCode == null) {
            ApiResult.getResult(4000, "invalid idp code: $idpCodeStr")
        } else {
            IdpAccounts.connectIdpAccount(activity, idpCode, object : ResultCallback<Void> {
                override fun onResult(result: ApiResult<Void>?) {
                    lock.content = result
                    lock.unlock()
                }
            })
            // Blocks until onResult has stored the result and unlocked.
            lock.lock()
            lock.content!!
        }
    }
}
