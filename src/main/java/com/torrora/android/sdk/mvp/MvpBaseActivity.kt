/*
 * Base for screens with a presenter: it builds the presenter in onCreate, shares one
 * non-cancelable progress dialog between showLoading and dismissLoading, and on destroy closes the
 * dialog and calls the presenter's onDestroy.
 */
package com.torrora.android.sdk.mvp

import android.app.ProgressDialog
import android.os.Bundle
import app.mvp.BasePresenter
import com.torrora.android.sdk.base.BaseActivity

abstract class MvpBaseActivity<P : BasePresenter<*>> : BaseActivity() {
    protected lateinit var presenter: P
    private var loading: ProgressDialog? = null

    protected abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    fun showLoading(msg: String) {
        // A finishing screen shows no dialog, and the one dialog is reused with a new message.
        if (isFinishing) return
        val dialog = loading ?: ProgressDialog(this).also {
            it.setCancelable(false)
            loading = it
        }
        dialog.setMessage(msg)
        dialog.show()
    }

    fun dismissLoading() {
        loading?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        presenter.onDestroy()
        super.onDestroy()
    }
}
