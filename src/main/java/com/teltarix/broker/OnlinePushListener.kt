/*
 * Forwards each online push message, null included, to the broker notification URI, wrapped under
 * the key message.
 */
package com.teltarix.broker

import com.teltarix.Notifications

class OnlinePushListener : Notifications.Listener {

    override fun onMessage(message: Map<String, Any?>?) {
        InterfaceBrokerManager.sendMessage("Noti://Session.notifyOnlinePushMessage", mapOf("message" to message))
    }
}
