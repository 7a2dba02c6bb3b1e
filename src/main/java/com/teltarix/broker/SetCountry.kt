/*
 * Broker handler that replaces only the country of the default locale, applies that locale to the
 * activity's resources and saves the country code.
 */
package com.teltarix.broker

import android.app.Activity
import android.content.res.Configuration
import com.teltarix.InterfaceResult
import com.teltarix.util.Preferences
import java.util.Locale

class SetCountry : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        // A missing or non-string parameter makes this cast throw.
        val countryCode = request.getParameter("countryCode") as String
        // The current language is kept, so default language ko with countryCode US gives ko_US.
        val locale = Locale(Locale.getDefault().language, countryCode)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        // The code is saved lower-cased, so US is stored as us.
        Preferences.setString(activity, "Locale", "country", countryCode.toLowerCase())
        return InterfaceResult.getSuccessResult()
    }
}
