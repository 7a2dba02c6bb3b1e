/*
 * Shows a notice about required and optional permissions through d0_2 and returns its Boolean
 * result under "granted". The request picks one of two forms: with "optionalGuarantee" it also
 * reads a theme map. Without it, the request reads a drawable name and builds a default theme that
 * sets only the icon.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.g_2
import com.teltarix.ApiResult
import com.teltarix.ui.d0_2

class ShowUsePermissionsNotificationBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        val requiredPermissionsValue: List<String> = request.getParameter("permissions") as List<String>
        val optionalPermissionsValue: List<String> = request.getParameter("optionalPermissions") as List<String>
        val result: Boolean
        // The presence of this key alone selects the themed form, and "theme" must then be present
        // too, or its cast throws.
        if (request.containsParameterKey("optionalGuarantee")) {
            val themeDic = request.getParameter("theme") as Map<String, Any?>
            val theme = g_2.a_2(themeDic)
            val optionalGuarantee = request.getParameter("optionalGuarantee") as Boolean
            result = d0_2.showUsePermissionsNotification(activity, requiredPermissionsValue, optionalPermissionsValue, optionalGuarantee, theme)
        } else {
            val iconName = request.getParameter("iconResourceId") as String
            // getIdentifier yields 0 when nothing matches, and this form always passes false as
            // the optional guarantee.
            val iconResId = activity.resources.getIdentifier(iconName, "drawable", activity.packageName)
            // An unknown drawable name falls back to -1
            result = d0_2.showUsePermissionsNotification(activity, requiredPermissionsValue, optionalPermissionsValue, false, g_2.a_2.a_3.createTheme().setIconResourceId(if (iconResId > 0) iconResId else -1).build())
        }
        val response: MutableMap<String, Any?> = LinkedHashMap()
        response.put("granted", result)
        return ApiResult.getSuccessResult(response)
    }
}
