package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.j0_2
import com.teltarix.util.ResultLock

internal class UnregisterCallback(private val lock: ResultLock<ApiResult<Void?>?>) : j0_2<Void?> {

    override fun onResult(result: ApiResult<Void?>?) {
        lock.setContent(result)
        // Content is set first, then the waiting request is released.
        lock.unlock()
    }

}
