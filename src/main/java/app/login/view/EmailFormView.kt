package app.login.view

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import util.AgreementDialog
import util.InputValidator

/**
 * Email-only form view controller.
 *
 * Notifies a `ValidityListener` on every change whether the input has at
 * least six characters.
 */
internal class EmailFormView(parentView: View, activity: Activity) {

    private var emailInput: EditText? = null
    private var emailRow: LinearLayout? = null
    private var clearButton: ImageView? = null

    private var activityRef: WeakReference<Activity>? = null

    private var validityListener: ValidityListener? = null

    internal interface ValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }

    init {
        this.activityRef = WeakReference(activity)
        emailInput = parentView.findViewById(R.id.et_email)
        emailRow = parentView.findViewById(R.id.ll_email)
        clearButton = parentView.findViewById(R.id.iv_email_clear)

        // Same shared filter and 50-character cap as the email field in LoginFormView.
        emailInput?.filters = arrayOf<InputFilter>(InputFilters.create(), InputFilter.LengthFilter(50))

        clearButton?.setOnClickListener {
            emailInput?.setText("")
        }

        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if ("" != s?.toString()) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.GONE
                }
                validityListener?.onValidityChanged((s?.length ?: 0) >= 6)
            }
        })
    }

    /**
     * Performs full email validation with visual feedback (highlights the input row
     * on error and shows a message).
     *
     * @return `true` if the email is valid
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        if (!isValid) {
            val msg = if (TextUtils.isEmpty(email)) {
                // msg is null when the activity has been collected, and it is passed on to the
                // dialog unchanged.
                activityRef?.get()?.getString(R.string.hw_error_email_empty)
            } else {
                activityRef?.get()?.getString(R.string.hw_error_email_invalid)
            }
            AgreementDialog.show(activityRef?.get(), msg)
            // The error background stays on the row until a later validation passes and restores
            // the normal one.
            emailRow?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailRow?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * Returns the email string if valid, or an empty string otherwise.
     *
     * @return the email, or an empty string
     */
    fun getEmail(): String {
        // Each call re-validates, so an invalid field shows the dialog and returns "" every time
        // it is read.
        return if (validateEmail()) emailInput?.text.toString() else ""
    }

    /**
     * Resets the email field to empty.
     */
    fun clear() {
        emailInput?.setText("")
    }

    /**
     * Registers a callback that fires whenever the email input text changes.
     *
     * @param l the listener to invoke
     */
    fun setValidityListener(l: ValidityListener?) {
        this.validityListener = l
    }

    /**
     * Returns the currently registered validity listener.
     */
    fun getValidityListener(): ValidityListener? {
        return validityListener
    }
}
