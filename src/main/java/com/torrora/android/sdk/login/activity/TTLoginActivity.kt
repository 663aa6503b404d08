/*
 * Runs a TikTok sign-in for the SDK and publishes the outcome as a QGUserHolder on SDKImpl, then
 * closes. onCreate first tries the saved account's token through LoginPresenter.preLogin. If auto
 * login is off or no usable account exists, it starts TikTokLoginHelper instead, and
 * onActivityResult exchanges results that arrive under request code 20240118 through
 * presenter.thirdLogin. The presenter answers through the LoginView callbacks: both success paths
 * store stateCode 1, errors go through onLoginFailed, and onReLogin restarts the TikTok flow.
 */
package com.torrora.android.sdk.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.sdk.TikTokLoginHelper
import login.LoginPresenter
import storage.Account
import storage.AccountStore

class TTLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {
    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun onLoginSuccess() {
        dismissLoading()
        QGUserHolder().also {
            it.stateCode = 1
            SDKImpl.getInstance().setUserHolder(it)
        }
        finish()
    }

    override fun onLoginComplete() {
        dismissLoading()
        QGUserHolder().also {
            it.stateCode = 1
            SDKImpl.getInstance().setUserHolder(it)
        }
        finish()
    }

    override fun onLoginError(msg: String) {
        dismissLoading()
        onLoginFailed(msg)
    }

    /**
     * msg is ignored; the TikTok flow is launched again, and its result is handled by
     * onActivityResult like the first attempt.
     */
    override fun onReLogin(msg: String) {
        TikTokLoginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Loading is hidden for every request code. It is shown again only while the token
        // exchange below runs.
        dismissLoading()
        if (requestCode == 20240118) {
            if (resultCode == Activity.RESULT_OK) {
                val accessToken: String? = data?.getStringExtra("Access_Token")
                val codeVerifier: String? = data?.getStringExtra("Code_Verifier")
                Log.d("QGTTLoginAct","tiktok login success")
                showLoading("")
                // Null extras are passed to the presenter as null. The reply arrives through
                // onLoginSuccess, onLoginComplete or onLoginError.
                presenter.thirdLogin("27", "null", "", accessToken, codeVerifier)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // isCancel makes onLoginFailed store stateCode 2 rather than 3 when no login view
                // is configured.
                onLoginFailed("cancel", true)
            } else {
                // A null intent or a missing error extra yields an empty message.
                val error = data?.getStringExtra("error") ?: ""
                onLoginFailed(error)
            }
        }
    }

    /**
     * When isNoLoginView is set, the failure is only recorded on SDKImpl. Otherwise
     * HWLoginActivity is opened and no holder is stored.
     */
    private fun onLoginFailed(error: String, isCancel: Boolean = false) {
        if (SDKImpl.getInstance().config.isNoLoginView) {
            if (isCancel) {
                QGUserHolder().also {
                    it.stateCode = 2
                    SDKImpl.getInstance().setUserHolder(it)
                }
            } else {
                QGUserHolder().also {
                    it.stateCode = 3
                    SDKImpl.getInstance().setUserHolder(it)
                }
            }
        } else {
            HWLoginActivity.start(this@TTLoginActivity, false)
        }
        // This runs after either branch, so the user never comes back to this activity from
        // HWLoginActivity.
        finish()
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, TTLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The indicator stays up until a presenter callback or onActivityResult dismisses it.
        showLoading("")
        // Reuse the saved account's token unless auto login is disabled
        val account: Account? = AccountStore.getInstance().getCurrent()
        if (SDKImpl.getInstance().config.noAutoLogin() || account == null) {
            TikTokLoginHelper.login(this)
        } else {
            val uid = account.getUserId()
            val token = account.getToken()
            // A saved account with an empty user id or token is treated like no account and goes
            // to a fresh TikTok login.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                TikTokLoginHelper.login(this)
            } else {
                presenter.preLogin(token)
            }
        }
    }
}
