package com.teltarix.broker

import android.app.Activity
import com.teltarix.i0_2
import com.teltarix.o0_2
import com.teltarix.util.ResultLock

class LogoutBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        val lock: ResultLock<i0_2<Void?>?> = ResultLock.createLock()
        o0_2.logout(activity, LogoutCallback(lock))
        // waits until the callback stores the result
        lock.lock()
        // Returns exactly what the callback stored; a null result throws here.
        return lock.content!!
    }

}
