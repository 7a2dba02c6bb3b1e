/*
 * Broker handler that deletes the device certification entry stored for the current app and the
 * current player.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.core.GameSdk
import com.teltarix.Session
import com.teltarix.util.Preferences

class RemoveDeviceCertification : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {

        val appId = GameSdk.getInstance().configuration.appId
        // This requires a current player; with none, the non-null assertion throws before anything
        // is removed.
        val currentPlayer = Session.getCurrentPlayer()!!

        // The key is the appId, an underscore and the playerId, so appId A1 and player 42 give
        // A1_42.
        Preferences.removeKey(activity, "DeviceCertification", appId + "_" + currentPlayer.playerId)
        return InterfaceResult.getSuccessResult()
    }

}
