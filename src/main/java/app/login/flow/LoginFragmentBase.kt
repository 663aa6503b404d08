package app.login.flow

import com.torrora.android.sdk.base.BaseEventFragment

/** A first page of the login screen; its host activity is its [LoginListener]. */
abstract class LoginFragmentBase : BaseEventFragment() {

    interface LoginListener {
        fun login(account: String, password: String)
        fun onForgot()
        fun onGuestLogin()
        fun onRegister()
        fun sendCode(account: String, type: Int)
        fun phoneLogin(phone: String, code: String)
    }

    protected val listener: LoginListener
        get() = requireActivity() as LoginListener
}
