/*
 * Puts p3.c_2 into test mode, then builds a configuration from the "configuration" map and hands
 * it to the GameSdk singleton.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.core.GameSdk
import com.teltarix.ApiResult
import p3.c_2

class SetConfigurationBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // This runs first, so it takes effect even if the parameter below then fails its cast.
        c_2.setTestModeApp()

        val configurationDic = request.getParameter("configuration") as MutableMap<String, Any?>
        val configuration = j3.c_2(configurationDic)
        GameSdk.getInstance().setConfiguration(configuration)

        return ApiResult.getSuccessResult()
    }
}
