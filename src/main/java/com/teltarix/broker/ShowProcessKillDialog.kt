/*
 * Broker handler that shows a process kill dialog with a fixed Korean message, which warns that
 * changing the app ID closes the app and that relaunching starts it with the new ID.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.InterfaceResult
import com.teltarix.ui.ProcessKillDialog

class ShowProcessKillDialog : InterfaceBrokerHandler.InterfaceBroker {

    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): InterfaceResult<*>? {
        ProcessKillDialog.showProcessKillDialog(activity,
                "앱 아이디를 변경하면\n" +
                        "앱이 종료됩니다.\n" +
                        "다시 실행하면, 변경된 앱 아이디로\n" +
                        "시작이 가능합니다.",
                true)
        return InterfaceResult.getSuccessResult()
    }

}
