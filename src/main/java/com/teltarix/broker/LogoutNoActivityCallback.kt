package com.teltarix.broker

import com.teltarix.i0_2
import com.teltarix.j0_2
import com.teltarix.util.ResultLock

internal class LogoutNoActivityCallback(private val lock: ResultLock<i0_2<Void>?>) : j0_2<Void> {

    override fun onResult(result: i0_2<Void>?) {
        lock.setContent(result)
        // Stored before unlocking so the waiting request reads this result.
        lock.unlock()
    }

}
