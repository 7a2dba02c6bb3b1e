/*
 * Broker handler whose request never returns a result, so every call into it ends by throwing.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult

class ThrowingBroker : InterfaceBrokerHandler.InterfaceBroker {

    // Always fails with a NullPointerException.
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        return null!!
    }
}
