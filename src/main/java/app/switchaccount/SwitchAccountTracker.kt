package app.switchaccount

import android.app.Activity
import com.torrora.android.sdk.login.HWLoginActivity

/**
 * Knows whether an account switch is under way: it starts on the switch click and ends with the
 * login's success, cancel or failure, each reported once.
 */
object SwitchAccountTracker {
    @Volatile
    var isSwitching = false
        private set

    fun startSwitch(activity: Activity) {
        isSwitching = true
        SwitchAccountEventLogger.reportClickSwitch()
        HWLoginActivity.start(activity, false)
    }

    fun onLoginPageCreate() {
        if (isSwitching) {
            SwitchAccountEventLogger.reportShowLoginView()
        }
    }

    /** Back from the login screen's first page. */
    fun onLoginViewBack() {
        if (isSwitching) {
            SwitchAccountEventLogger.reportLoginViewBack()
        }
    }

    /** A login's outcome: stateCode 1 success, 2 cancel, 3 failure. */
    fun onLoginResult(stateCode: Int) {
        if (!isSwitching) {
            return
        }
        isSwitching = false
        when (stateCode) {
            1 -> SwitchAccountEventLogger.reportSwitchLoginSuccess()
            2 -> SwitchAccountEventLogger.reportSwitchLoginCancel()
            else -> SwitchAccountEventLogger.reportSwitchLoginFail(null)
        }
    }
}
