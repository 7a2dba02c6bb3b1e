/*
 * Shows the process kill dialog on the activity with a fixed message and returns success right
 * after the call.
 */
package com.teltarix.broker

import android.app.Activity
import com.teltarix.ApiResult
import com.teltarix.ui.ProcessKillDialog

class ShowProcessKillDialogBroker : InterfaceBrokerHandler.InterfaceBroker {
    override fun request(activity: Activity, request: InterfaceBrokerHandler.InterfaceRequest): ApiResult<*>? {
        // The message says that changing the server type closes the app and the new type applies
        // on the next launch.
        ProcessKillDialog.showProcessKillDialog(activity, "서버타입을 변경하면\n앱이 종료됩니다.\n다시 실행하면, 변경된 서버타입으로\n시작이 가능합니다.", true)
        return ApiResult.getSuccessResult()
    }
}
