/*
 * Shows a long toast at the bottom centre, with the Kakao error text looked up by resource name
 * through ResourceUtil.
 */
package com.teltarix.idp

import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import com.teltarix.util.ResourceUtil

private fun showKakaoErrorToast(activity: Activity) {
    val message = ResourceUtil.getString(activity, "kakao_game_kakao_error_alert")
    Toast.makeText(activity, message, Toast.LENGTH_LONG).apply {
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        show()
    }
}
