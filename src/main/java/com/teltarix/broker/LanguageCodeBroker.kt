/*
 * Answers a request with the current language code, wrapped in an InterfaceResult success rather
 * than an ApiResult.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.SystemInfo

internal class LanguageCodeBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val languageCode = SystemInfo.getLanguageCode()

        val response = LinkedHashMap<String, String?>()
        // The !! throws if no language code is available.
        response["languageCode"] = languageCode!!

        return InterfaceResult.getSuccessResult(response)
    }
}
