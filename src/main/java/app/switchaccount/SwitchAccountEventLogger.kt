/*
 * Forwards each step of the account-switch flow to the event listener that SwitchAccountManager
 * holds: taps, the start and outcome of each login method, password reset, and the overall switch
 * result. Every method first writes a debug line under the tag "SwitchAccountEvent", then calls
 * onEvent with one LoginEvent constant and a short message. The calls keep no state and may come
 * in any order. When no listener is returned, the safe call skips onEvent and only the log line
 * remains.
 */
package app.switchaccount

import core.SwitchAccountManager
import android.util.Log
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent

/**
 * A singleton object, so callers use it without an instance. Each report calls getEventListener
 * afresh rather than caching the listener.
 */
object SwitchAccountEventLogger {
    fun reportClickSwitch() {
        Log.d("SwitchAccountEvent", "click SwitchAccount")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.CLICK_SWITCH, "click switch btn");
    }

    fun reportShowLoginView() {
        Log.d("SwitchAccountEvent", "switch ShowLoginView")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.SHOW_LOGIN_VIEW, "show login view");
    }

    fun reportLoginViewBack() {
        Log.d("SwitchAccountEvent", "switchLoginViewOnBack")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.CLICK_VIEW_BACK, "click back");
    }

    /**
     * Opens the Facebook set of four reports: start, cancel, fail and success. Only the fail
     * report carries detail.
     */
    fun reportFacebookLoginStart() {
        Log.d("SwitchAccountEvent", "switchFbLoginStart")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.FACEBOOK_LOGIN_START, "facebook login start");
    }

    fun reportFacebookLoginCancel() {
        Log.d("SwitchAccountEvent", "fbLoginFinishWithCancel")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.FACEBOOK_LOGIN_END_WITH_CANCEL, "facebook login cancel");
    }

    /**
     * The error is appended after a comma with no space. For example,
     * reportFacebookLoginFail("timeout") sends "facebook login failed,timeout".
     */
    fun reportFacebookLoginFail(error: String) {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.FACEBOOK_LOGIN_END_WITH_FAILED,
            "facebook login failed," + error
        );
    }

    fun reportFacebookLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchFbLoginFinishWithSuccess")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.FACEBOOK_LOGIN_END_WITH_SUCCESS,
            "facebook login success"
        );
    }

    fun reportGuestLoginStart() {
        Log.d("SwitchAccountEvent", "switchGuestLoginStart")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.GUEST_LOGIN_START, "guest login start");
    }

    /**
     * Guest login has start, fail and success reports but no cancel report, unlike the Facebook
     * and Google sets.
     */
    fun reportGuestLoginFail(error: String) {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.GUEST_LOGIN_END_WITH_FAILED,
            "guest login failed," + error
        );
    }

    fun reportGuestLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGuestLoginFinishWithSuccess")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.GUEST_LOGIN_END_WITH_SUCCESS,
            "guest login success"
        );
    }

    /**
     * The Google set mirrors the Facebook one, each report with its own LoginEvent constant.
     */
    fun reportGoogleLoginStart() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginStart")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.GOOGLE_LOGIN_START, "google login start");
    }

    fun reportGoogleLoginCancel() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithCancel")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.GOOGLE_LOGIN_END_WITH_CANCEL, "google login cancel");
    }

    fun reportGoogleLoginFail(error: String) {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.GOOGLE_LOGIN_END_WITH_FAILED,
            "google login failed," + error
        );
    }

    fun reportGoogleLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchGoogleLoginFinishWithSuccess")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.GOOGLE_LOGIN_END_WITH_SUCCESS,
            "google login success"
        );
    }

    /**
     * Only a loginType of exactly "6" selects FACEBOOK_LOGIN_VERIFY_START. Every other value is
     * reported with the Google constant.
     */
    fun reportThirdLoginAuthStart(loginType: String) {
        Log.d("SwitchAccountEvent", "switchThreeLoginAuthStart:${loginType}")
        var type = LoginEvent.GOOGLE_LOGIN_VERIFY_START;
        if ("6" == loginType) {
            type = LoginEvent.FACEBOOK_LOGIN_VERIFY_START;
        }
        SwitchAccountManager.getEventListener()?.onEvent(type, "third login auth start");
    }

    /**
     * The same "6" test as the start report chooses between the Facebook and Google VERIFY_FAILED
     * events. The error follows a comma, as in the other failure reports.
     */
    fun reportThirdLoginAuthFail(loginType: String, error: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithFail:${loginType}")
        var type = LoginEvent.GOOGLE_LOGIN_VERIFY_FAILED;
        if ("6" == loginType) {
            type = LoginEvent.FACEBOOK_LOGIN_VERIFY_FAILED;
        }
        SwitchAccountManager.getEventListener()
            ?.onEvent(type, "third login auth failed," + error);
    }

    /**
     * Picks the success constant the same way. The loginType appears only in the log line, not in
     * the message sent.
     */
    fun reportThirdLoginAuthSuccess(loginType: String) {
        Log.d("SwitchAccountEvent", "switch threeLoginAuthFinishWithSuccess:${loginType}")
        var type = LoginEvent.GOOGLE_LOGIN_VERIFY_SUCCESS;
        if ("6" == loginType) {
            type = LoginEvent.FACEBOOK_LOGIN_VERIFY_SUCCESS;
        }
        SwitchAccountManager.getEventListener()
            ?.onEvent(type, "third login auth success");
    }

    /**
     * Email login has no cancel report, so its outcome is either fail or success.
     */
    fun reportEmailLoginStart() {
        Log.d("SwitchAccountEvent", "switchEmailLoginStart")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.EMAIL_LOGIN_START, "email login start");
    }

    fun reportEmailLoginFail(error: String) {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.EMAIL_LOGIN_END_WITH_FAILED,
            "email login failed," + error
        );
    }

    fun reportEmailLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchEmailLoginFinishWithSuccess")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.EMAIL_LOGIN_END_WITH_SUCCESS,
            "email login success"
        );
    }

    /**
     * The password reset reports follow the same start, fail and success pattern and carry no
     * account details.
     */
    fun reportResetPasswordStart() {
        Log.d("SwitchAccountEvent", "switch resetPasswordStart")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.RESET_PASSWORD_START, "reset password start");
    }

    fun reportResetPasswordFail(error: String) {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.RESET_PASSWORD_END_WITH_FAILED,
            "reset password failed," + error
        );
    }

    fun reportResetPasswordSuccess() {
        Log.d("SwitchAccountEvent", "switch resetPasswordFinishWithSuccess")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.RESET_PASSWORD_END_WITH_SUCCESS,
            "reset password success"
        );
    }

    /**
     * With the fail and success reports below, this closes the whole switch flow, separately from
     * the per-method login reports above.
     */
    fun reportSwitchLoginCancel() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithCancel")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.SWITCH_END_WITH_CANCEL, "switch cancel");
    }

    /**
     * failMsg is passed through unchanged, with no prefix, and may be null. Here the listener can
     * receive a null message, which no other report sends.
     */
    fun reportSwitchLoginFail(failMsg: String?) {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithFail")
        SwitchAccountManager.getEventListener()?.onEvent(
            LoginEvent.SWITCH_END_WITH_FAILED,
            failMsg
        );
    }

    fun reportSwitchLoginSuccess() {
        Log.d("SwitchAccountEvent", "switchLoginFinishWithSuccess")
        SwitchAccountManager.getEventListener()
            ?.onEvent(LoginEvent.SWITCH_END_WITH_SUCCESS, "switch success");
    }

}
