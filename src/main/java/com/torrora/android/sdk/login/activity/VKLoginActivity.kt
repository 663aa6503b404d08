/*
 * Runs a VK sign-in for the SDK and publishes the outcome as a QGUserHolder on SDKImpl before
 * closing. onCreate tries the saved account's token through LoginPresenter.preLogin. It falls back
 * to VKLoginHelper when auto login is off or the account is missing or incomplete. A VK result
 * handled under request code 20231211 supplies a numeric uid and a token, which
 * presenter.thirdLogin exchanges. The presenter then replies through the LoginView callbacks:
 * success stores stateCode 1, failures go through onLoginFailed, and every end path finishes the
 * activity.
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
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import login.LoginPresenter
import storage.Account
import storage.AccountStore

class VKLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {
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
     * msg is not used; the VK sign-in is simply started again.
     */
    override fun onReLogin(msg: String) {
        VKLoginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both stay null unless the result is RESULT_OK and data is present.
        var uid: Long? = null
        var token: String? = null
        if (requestCode == 20231211) {
            if (resultCode == Activity.RESULT_OK) {
                // The call returns -1 when the intent carries no uid extra.
                uid = data?.getLongExtra("uid", -1L)
                token = data?.getStringExtra("token")
                Log.d("QGVKLoginAct","vk login success uid="+uid)
                // The uid is sent as decimal text, so 12345 becomes "12345". The presenter's reply
                // comes back through onLoginSuccess, onLoginComplete or onLoginError.
                presenter.thirdLogin("14", uid.toString(), "", token, "")
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // true selects stateCode 2 instead of 3 in onLoginFailed when the SDK has no login
                // view.
                onLoginFailed("cancel", true)
            } else {
                // An absent intent or error extra gives an empty message.
                val error = data?.getStringExtra("error") ?: ""
                onLoginFailed(error)
            }
        }
    }

    /**
     * With isNoLoginView, only a holder is stored on SDKImpl. Without it, HWLoginActivity takes
     * over and no holder is stored.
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
            HWLoginActivity.start(this, false)
        }
        // The activity closes in both branches, so it never stays behind HWLoginActivity.
        this@VKLoginActivity.finish()
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, VKLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading remains visible until a presenter callback dismisses it.
        showLoading("")
        // Reuse the saved account's token unless auto login is disabled
        val account: Account? = AccountStore.getInstance().getCurrent()
        if (SDKImpl.getInstance().config.noAutoLogin() || account == null) {
            VKLoginHelper.login(this)
        } else {
            val uid = account.userId
            val token = account.token
            // An empty userId or token means the saved account is unusable, so a new VK sign-in
            // starts.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                VKLoginHelper.login(this)
            } else {
                presenter.preLogin(token)
            }
        }
    }
}
