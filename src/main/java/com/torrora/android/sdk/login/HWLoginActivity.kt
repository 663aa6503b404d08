/*
 * Hosts the login pages in one container and turns their actions into LoginPresenter calls, with a
 * loading dialog shown while each runs. The presenter answers through the LoginView methods, and a
 * success or a cancel ends in finishWith, which reports a state code to SDKImpl.setUserHolder and
 * closes the screen. The first page is the root, and the forgot-password, register and reset pages
 * are pushed above it.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.login.RegisterFragment
import app.login.ResetPasswordFragment
import app.login.SendCodeFragment
import app.login.flow.LoginActivityHooks
import app.login.flow.LoginFragmentBase
import app.login.flow.LoginFragmentProvider
import app.login.flow.PasswordFlowListener
import app.login.flow.RegisterListener
import app.switchaccount.SwitchAccountTracker
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import event.EventBus
import login.LoginPresenter
import model.NamedData
import storage.AccountStore

/**
 * The login screen: hosts the login pages and is the listener of each. A login ends with
 * SDKImpl.setUserHolder and finish.
 */
class HWLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView,
    LoginFragmentBase.LoginListener, RegisterListener, PasswordFlowListener {

    /**
     * Supplies the first login page and receives onCreate and every activity result.
     */
    private val hooks: LoginActivityHooks = LoginFragmentProvider

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_login)
        hooks.onCreate(this)
        // After a recreation the fragment manager restores the pages itself, so running this again
        // would add a second first page or repeat the token login.
        if (savedInstanceState != null) {
            return
        }
        // With auto login, a saved account's token is tried before any page shows.
        val token = AccountStore.getInstance().getCurrent()?.token
        // Needs the extra from start, autoLogin on in SdkConfig and a non-empty saved token; the
        // answer arrives in onLoginComplete or onReLogin.
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false) && !SDKImpl.getInstance().config.noAutoLogin() && !token.isNullOrEmpty()) {
            showLoading("")
            presenter.preLogin(token)
        } else {
            showLoginPage()
        }
    }

    /**
     * Replaces without a back-stack entry, so this page is the root and back from it cancels the
     * login.
     */
    private fun showLoginPage() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_login_container, hooks.createLoginFragment())
            .commit()
    }

    /**
     * Pushed pages get a back-stack entry, so back or onBack returns to the page beneath.
     */
    private fun push(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_login_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun topPage(): Fragment? = supportFragmentManager.findFragmentById(R.id.fl_login_container)

    /**
     * State 1 makes setUserHolder attach the current account, which the presenter has already
     * saved; state 2 passes no account.
     */
    private fun finishWith(stateCode: Int) {
        SDKImpl.getInstance().setUserHolder(QGUserHolder().also { it.stateCode = stateCode })
        finish()
    }

    /**
     * Passes each result on to hooks after the default handling.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        hooks.onActivityResult(this, requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With pages pushed, the top page handles back first and is popped only when it returns
        // false.
        if (supportFragmentManager.backStackEntryCount == 0) {
            // Back from the first page cancels the login.
            SwitchAccountTracker.onLoginViewBack()
            finishWith(2)
        } else if ((topPage() as? BaseFragment)?.onBackPressed() != true) {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onLoginSuccess() {
        dismissLoading()
        finishWith(1)
    }

    /**
     * A saved token that is accepted also ends as a success.
     */
    override fun onLoginComplete() {
        dismissLoading()
        finishWith(1)
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A refused token drops to the login page as the new root.
     */
    override fun onReLogin(msg: String) {
        dismissLoading()
        showLoginPage()
    }

    override fun login(account: String, password: String) {
        showLoading("")
        presenter.emailLogin(account, password)
    }

    override fun onForgot() = push(SendCodeFragment())

    override fun onGuestLogin() {
        showLoading("")
        presenter.guestLogin()
    }

    override fun onRegister() = push(RegisterFragment.create())

    override fun phoneLogin(phone: String, code: String) {
        showLoading("")
        presenter.phoneLogin(phone, code)
    }

    override fun onRegister(account: String, password: String, code: String?, referral: String) {
        showLoading("")
        presenter.register(account, password, code, referral)
    }

    override fun onSendCode(account: String, type: Int) = sendCode(account, type)

    /** The result goes to the pages as send_code events; a reset code opens the reset page. */
    override fun sendCode(account: String, type: Int) {
        // The callback runs on the main thread, and the event carries the account either way. A
        // reset code (type 4) pushes the reset page only while SendCodeFragment is on top, so any
        // other top page gets no extra page.
        presenter.sendCode(account, type) { ok, msg ->
            EventBus.getInstance().post(NamedData(if (ok) "send_code.success" else "send_code.failed", account))
            if (!ok) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            } else if (type == 4 && topPage() is SendCodeFragment) {
                push(ResetPasswordFragment().also { it.setAccount(account) })
            }
        }
    }

    override fun onBack() {
        supportFragmentManager.popBackStack()
    }

    /** A reset password returns to the login page. */
    override fun resetPassword(account: String, code: String, password: String) {
        showLoading("")
        presenter.resetPassword(account, code, password) { ok, msg ->
            dismissLoading()
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            if (ok) {
                // Popping inclusively with no name empties the back stack, which leaves only the
                // root page.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    companion object {
        private const val EXTRA_AUTO_LOGIN = "auto_login"

        @JvmStatic
        fun start(activity: Activity, autoLogin: Boolean) {
            activity.startActivity(Intent(activity, HWLoginActivity::class.java).putExtra(EXTRA_AUTO_LOGIN, autoLogin))
        }
    }
}
