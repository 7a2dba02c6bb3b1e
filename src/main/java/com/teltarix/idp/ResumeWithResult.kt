/*
 * Wraps a continuation as a KGResult callback, resuming the suspended coroutine with the delivered
 * result.
 */
package com.teltarix.idp

import com.teltarix.KGResult
import kotlin.coroutines.Continuation

private class ResumeWithResult(
    private val cont: Continuation<KGResult<String?>>
) : (KGResult<String?>) -> Unit {
    override fun invoke(kgResult: KGResult<String?>) {
        cont.resumeWith(Result.success(kgResult))
    }
}
