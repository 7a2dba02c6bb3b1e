/*
 * Updates the language code from the languageCode request parameter and waits for the asynchronous
 * update to report its result.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.SystemInfo
import com.teltarix.util.ResultLock

internal class SetLanguageCodeBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // A missing or non-String parameter makes this cast throw before any update starts.
        val languageCode = request.getParameter("languageCode") as String
        val lock = ResultLock.createLock<ApiResult<Void>>()
        SystemInfo.updateLanguageCode(languageCode, object : ResultCallback<Void> {
            override fun onResult(result: ApiResult<Void>?) {
                lock.content = result
                lock.unlock()
            }
        })
        // Blocks until the callback stores the result and unlocks; a null result makes the !!
        // throw.
        lock.lock()
        return lock.content!!
    }
}
