/*
 * Every server call goes through request, which posts the form on SDKImpl's worker, reads code,
 * message and data from the answer, and hands the outcome to the main thread. The login variants
 * go through login, which saves the account and calls onLoginSuccess, or else reports the message
 * to onLoginError. Each variant also logs its own start, success and failure events where it has
 * them. preLogin, sendCode and resetPassword call request directly and handle the answer
 * themselves.
 */
package login

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.mvp.BasePresenter
import app.switchaccount.SwitchAccountEventLogger
import com.torrora.android.sdk.SDKImpl
import event.EventBus
import model.NamedData
import network.ApiClient
import network.ParamUtils
import org.json.JSONObject
import storage.Account
import storage.AccountStore
import java.util.UUID

/**
 * Runs the login screen's server calls off the main thread and answers its view on the main
 * thread. A successful login saves the account in AccountStore.
 */
class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {

    interface LoginView {
        fun onLoginSuccess()
        fun onLoginComplete()
        fun onLoginError(msg: String)
        fun onReLogin(msg: String)
    }

    /**
     * Bound to the main looper, so every answer reaches the view on the UI thread, whichever
     * worker thread read it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Logs in again with a saved token: onLoginComplete, or onReLogin when it is refused. */
    fun preLogin(token: String) {
        // A refreshed account is saved here too, but success goes to onLoginComplete and no event
        // is logged.
        request("/v1/auth/tokenLogin", mapOf("token" to token)) { data, message ->
            if (data != null) {
                AccountStore.getInstance().save(Account.fromJson(data))
                view?.onLoginComplete()
            } else {
                view?.onReLogin(message)
            }
        }
    }

    fun thirdLogin(type: String, uid: String, unionId: String, token: String?, extra: String?) {
        SwitchAccountEventLogger.reportThirdLoginAuthStart(type)
        // Null token or extra values are dropped by ParamUtils.build rather than sent as text.
        val params = mapOf("type" to type, "uid" to uid, "unionId" to unionId, "token" to token, "extra" to extra)
        login("/v1/auth/thirdLogin", params,
            { SwitchAccountEventLogger.reportThirdLoginAuthSuccess(type) },
            { SwitchAccountEventLogger.reportThirdLoginAuthFail(type, it) })
    }

    fun emailLogin(account: String, password: String) {
        SwitchAccountEventLogger.reportEmailLoginStart()
        login("/v1/auth/emailLogin", mapOf("account" to account, "password" to password),
            { SwitchAccountEventLogger.reportEmailLoginSuccess() },
            {
                SwitchAccountEventLogger.reportEmailLoginFail(it)
                // Email failures are also posted as action.login_failed with the message, for
                // pages that subscribe.
                EventBus.getInstance().post(NamedData("action.login_failed", it))
            })
    }

    fun guestLogin() {
        SwitchAccountEventLogger.reportGuestLoginStart()
        login("/v1/auth/guestLogin", mapOf("deviceId" to deviceId()),
            { SwitchAccountEventLogger.reportGuestLoginSuccess() },
            { SwitchAccountEventLogger.reportGuestLoginFail(it) })
    }

    fun phoneLogin(phone: String, code: String) {
        // No extra handling: only the view hears the outcome.
        login("/v1/auth/phoneLogin", mapOf("phone" to phone, "code" to code), {}, {})
    }

    fun register(account: String, password: String, code: String?, referralCode: String) {
        val params = mapOf("account" to account, "password" to password, "code" to code, "referralCode" to referralCode)
        // A successful register is handled as a login, so the new account is saved and becomes
        // current.
        login("/v1/auth/register", params, {}, {})
    }

    /** Asks the server to send a code (type 1 register, 2 phone login, 4 reset password). */
    fun sendCode(account: String, type: Int, onResult: (Boolean, String) -> Unit) {
        // Success means a code 0 answer, and the message is passed along either way.
        request("/v1/auth/sendCode", mapOf("account" to account, "type" to type)) { data, message ->
            onResult(data != null, message)
        }
    }

    fun resetPassword(account: String, code: String, password: String, onResult: (Boolean, String) -> Unit) {
        SwitchAccountEventLogger.reportResetPasswordStart()
        request("/v1/auth/resetPassword", mapOf("account" to account, "code" to code, "password" to password)) { data, message ->
            if (data != null) {
                SwitchAccountEventLogger.reportResetPasswordSuccess()
            } else {
                SwitchAccountEventLogger.reportResetPasswordFail(message)
            }
            onResult(data != null, message)
        }
    }

    private fun login(path: String, params: Map<String, Any?>, onSuccess: () -> Unit, onFail: (String) -> Unit) {
        request(path, params) { data, message ->
            if (data != null) {
                // The account is saved before the view hears of the success, because finishWith
                // then reads AccountStore.getCurrent for the game.
                AccountStore.getInstance().save(Account.fromJson(data))
                onSuccess()
                view?.onLoginSuccess()
            } else {
                onFail(message)
                view?.onLoginError(message)
            }
        }
    }

    /** Posts on the SDK's worker; answers on the main thread with the data, or null and the reason. */
    private fun request(path: String, params: Map<String, Any?>, onResult: (JSONObject?, String) -> Unit) {
        SDKImpl.getInstance().worker.execute {
            val body = ApiClient.getInstance().post(path, ParamUtils.build(params))
            var data: JSONObject? = null
            var message = "network error"
            try {
                val json = JSONObject(body ?: "")
                message = json.optString("message", message)
                // Worked cases: no body makes JSONObject throw, giving null and "network error";
                // code 5 with message "bad" gives null and "bad"; code 0 without data gives an
                // empty object, which is still a success.
                if (json.optInt("code", -1) == 0) {
                    data = json.optJSONObject("data") ?: JSONObject()
                }
            } catch (e: Exception) {
                // An unreadable answer counts as a failure with the default message.
            }
            mainHandler.post { onResult(data, message) }
        }
    }

    /**
     * The first call stores a random UUID in the qg_device preferences, and later calls reuse it;
     * it needs SDKImpl.init to have set the context.
     */
    private fun deviceId(): String {
        val prefs = SDKImpl.getInstance().getContext().getSharedPreferences("qg_device", Context.MODE_PRIVATE)
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
    }
}
