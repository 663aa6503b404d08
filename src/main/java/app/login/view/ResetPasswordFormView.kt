package app.login.view

import android.app.Activity
import android.view.View

/**
 * The reset page's code and new-password fields, checked as LoginFormView checks them: a value is
 * "" after a dialog that says why it was refused.
 */
internal class ResetPasswordFormView(activity: Activity, view: View) {
    private val form = LoginFormView(activity, view)

    val code: String
        get() = form.getCode()

    val newPassword: String
        get() = form.getPassword()

    fun reset() = form.clearInputs()
}
