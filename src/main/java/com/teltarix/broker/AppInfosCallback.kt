/*
 * Passes the app-info load result to the broker by storing it in the shared lock before unlocking
 * it.
 */
package com.teltarix.broker

import com.teltarix.ApiResult
import com.teltarix.ResultCallback
import com.teltarix.Session
import com.teltarix.util.ResultLock

class AppInfosCallback(private val lock: ResultLock<ApiResult<List<Session.a_2>>>) : ResultCallback<List<Session.a_2>> {

    override fun onResult(result: ApiResult<List<Session.a_2>>?) {
        lock.setContent(result)
        lock.unlock()
    }
}
