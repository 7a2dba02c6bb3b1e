package com.teltarix.broker

import android.app.Activity
import com.teltarix.i0_2
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class UnregisterBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        val lock: ResultLock<i0_2<Void?>?> = ResultLock.createLock()
        o0_2.unregister(activity, UnregisterCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        // Whatever the callback stored is returned as is; a null result throws here.
        return lock.content!!
    }

}
