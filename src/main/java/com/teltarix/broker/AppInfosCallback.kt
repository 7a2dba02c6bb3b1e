package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.n0_2
import com.teltarix.util.ResultLock

class AppInfosCallback(private val lock: ResultLock<ApiResult<List<n0_2.a_2>>>) : ResultCallback<List<n0_2.a_2>> {

    override fun onResult(result: ApiResult<List<n0_2.a_2>>?) {
        // The result is stored before unlock() so the broker reads it once lock() returns.
        lock.setContent(result)
        lock.unlock()
    }
}
