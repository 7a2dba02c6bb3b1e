/*
 * Turns an interface request into a blocking chooseIdpAccount call. The idpChoiceMode parameter is
 * matched to a choice mode, and the callback's result is handed back to the caller through a
 * ResultLock.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.IdpAccounts
import com.teltarix.ResultCallback
import com.teltarix.util.ResultLock

internal class ChooseIdpAccountBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val lock = ResultLock.createLock<ApiResult<Void>>()
        val idpChoiceModeStr = request.getParameter("idpChoiceMode") as String
        // Matching ignores case, so "currentaccount" selects CurrentAccount; any other text gives
        // null and a 4000 error result.
        val idpChoiceMode = when {
            idpChoiceModeStr.equals("CurrentAccount", true) -> IdpAccounts.ChoiceMode.CurrentAccount
            idpChoiceModeStr.equals("AlreadyConnectedAccount", true) -> IdpAccounts.ChoiceMode.AlreadyConnectedAccount
            else -> null
        }
        return if (idpChoiceMode == null) {
            ApiResult.getResult(4000, "invalid idpChoiceMode: $idpChoiceModeStr")
        } else {
            IdpAccounts.chooseIdpAccount(activity, idpChoiceMode, object : ResultCallback<Void> {
                override fun onResult(result: ApiResult<Void>?) {
                    lock.content = result
                    lock.unlock()
                }
            })
            // Waits here until the callback has stored its result and unlocked; a null result
            // makes the !! throw.
            lock.lock()
            lock.content!!
        }
    }
}
