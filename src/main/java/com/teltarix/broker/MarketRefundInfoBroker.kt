/*
 * Reports the market refund info list from MarketRefundManager under the marketRefundInfoList key
 * of a success result; the request's parameters are not read.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.MarketRefundManager

internal class MarketRefundInfoBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val marketRefundInfoList = MarketRefundManager.getMarketRefundInfoList()
        return ApiResult.getSuccessResult(LinkedHashMap<String, Any>().also {
            it["marketRefundInfoList"] = marketRefundInfoList
        })
    }
}
