package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.j0_2
import com.teltarix.util.ResultLock

internal class KakaoLoginCallback(private val lock: ResultLock<ApiResult<Void?>?>) : j0_2<Void?> {

    override fun onResult(result: ApiResult<Void?>?) {
        lock.setContent(result)
        // Content is stored first, so the released request finds the result.
        lock.unlock()
    }

}
