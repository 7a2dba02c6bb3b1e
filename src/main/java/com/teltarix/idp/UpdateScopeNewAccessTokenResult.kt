/*
 * Requests new scopes through KGKakao2Auth.loginWithNewScopesSync; activity must be non-null, or
 * this throws.
 */
package com.teltarix.idp

import android.app.Activity
import com.teltarix.KGResult

private suspend fun updateScopeNewAccessTokenResult(activity: Activity?, scopes: List<String>): KGResult<String?> {
    return KGKakao2Auth.loginWithNewScopesSync(activity!!, scopes)
}
