package app.login.view

import android.app.Activity
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.torrora.android.sdk.R
import util.AgreementDialog
import util.InputValidator
import java.lang.ref.WeakReference

/**
 * The reset page's code and new-password fields. Each value is "" when it fails its rule, after
 * a dialog that says why.
 */
internal class ResetPasswordFormView(activity: Activity, view: View) {
    private val activityRef = WeakReference(activity)
    private val codeInput: EditText? = view.findViewById(R.id.et_code)
    private val passwordInput: EditText? = view.findViewById(R.id.et_password)
    private val passwordEye: ImageView? = view.findViewById(R.id.iv_password_eye)

    init {
        passwordInput?.filters = arrayOf(InputFilters.create(), InputFilter.LengthFilter(20))
        passwordEye?.setOnClickListener {
            val hidden = passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()
            passwordInput?.transformationMethod =
                if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            passwordEye.setImageResource(if (hidden) R.drawable.hw_eye_open else R.drawable.hw_eye_close)
        }
    }

    val code: String
        get() = checked(codeInput?.text.toString(), InputValidator::isValidCode,
            R.string.hw_error_code_empty, R.string.hw_error_code_invalid)

    val newPassword: String
        get() = checked(passwordInput?.text.toString(), InputValidator::isValidPassword,
            R.string.hw_error_password_empty, R.string.hw_error_password_invalid)

    fun reset() {
        codeInput?.setText("")
        passwordInput?.setText("")
    }

    private fun checked(value: String, rule: (String?) -> Boolean, emptyMsg: Int, invalidMsg: Int): String {
        if (rule(value)) {
            return value
        }
        val activity = activityRef.get()
        AgreementDialog.show(activity, activity?.getString(if (value.isEmpty()) emptyMsg else invalidMsg))
        return ""
    }
}
