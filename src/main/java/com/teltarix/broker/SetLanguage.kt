/*
 * Broker handler that sets the default locale from a language code and applies it to the
 * activity's resources, without saving it anywhere.
 */
package com.teltarix.broker

import android.app.Activity
import android.content.res.Configuration
import com.teltarix.InterfaceResult
import java.util.Locale

class SetLanguage : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        val languageCode = request.getParameter("languageCode") as String
        // A plain code gives a locale with no country, so en drops any country that was set
        // earlier.
        var locale = Locale(languageCode)

        // Script tags map to fixed regions: zh-hant becomes zh_TW and zh-hans becomes zh_CN.
        if ("zh-hant" == languageCode) {
            locale = Locale("zh","TW")
        }
        if ("zh-hans" == languageCode) {
            locale = Locale("zh","CN")
        }
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        return InterfaceResult.getSuccessResult()
    }
}
