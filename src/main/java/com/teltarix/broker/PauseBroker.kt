package com.teltarix.broker

import android.app.Activity
import com.teltarix.i0_2
import com.teltarix.n0_2
import com.teltarix.util.ResultLock

class PauseBroker : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): i0_2<*>? {
        val lock = ResultLock.createLock<i0_2<Void>>()

        n0_2.pause(activity, PauseCallback(lock))
        lock.lock()

        // Returns the callback's result unchanged; a null result throws NullPointerException.
        return lock.content!!
    }
}
