/*
 * Returns WhitelistChecker's verdict under the "result" key of a success result. The request
 * itself is never read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.infodesk.WhitelistChecker

class WhitelistBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*> {
        // The check runs again on each request, because nothing is cached here.
        val whitelist = WhitelistChecker.isWhitelist()

        val map: MutableMap<String, Any> = mutableMapOf()
        map["result"] = whitelist
        return InterfaceResult.getSuccessResult(map)
    }
}
