/*
 * Drives an email, password and verification-code form whose views are looked up by id and may
 * each be absent, so every use checks for null first. The constructor finds the rows, inputs and
 * buttons, then bindListeners attaches input filters, text watchers and click handlers. Submit and
 * send-code clicks go to listeners the caller sets; those listeners are read at click time, so
 * they can be set any time after construction. getEmail, getPassword and getCode each validate
 * through InputValidator, show a dialog and return an empty string on failure. startCountdown and
 * resetSendCode share countDownTimer to drive the send-code button's label and enabled state.
 */
package app.login.view

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference
import util.AgreementDialog
import util.InputValidator

/**
 * View controller for the email / password / verification-code form.
 *
 * Encapsulates the email, password and verification code inputs, along with
 * their clear buttons, the password eye toggle, and the countdown-enabled
 * send-code button.
 */
internal class LoginFormView(activity: Activity?, private var parentView: View) {
    private var activity: Activity? = null
    private var emailRow: LinearLayout? = null
    private var codeRow: LinearLayout? = null
    private var passwordRow: LinearLayout? = null

    private var emailInput: EditText? = null
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null

    private var clearEmailButton: ImageView? = null
    private var clearPasswordButton: ImageView? = null
    private var passwordEyeButton: ImageView? = null

    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null

    /**
     * While this stays false, the password watcher shows the eye button when the password has text
     * and hides it when the password is empty.
     */
    private var passwordEyeShown = false

    /**
     * Holds the running send-code timer so that resetSendCode can cancel it; it is null before the
     * first countdown and after a reset.
     */
    private var countDownTimer: CountDownTimer? = null

    private var submitListener: View.OnClickListener? = null
    private var confirmListener: View.OnClickListener? = null

    /**
     * Read only when a dialog is shown; get() can return null once the activity has been
     * collected, and that null is passed straight to AgreementDialog.show.
     */
    private val activityRef = WeakReference<Activity?>(activity)

    init {
        this.activity = activity
        // Locate rows
        this.emailRow = parentView.findViewById<LinearLayout>(R.id.ll_email)

        this.codeRow = parentView.findViewById<LinearLayout>(R.id.ll_code)

        this.passwordRow = parentView.findViewById<LinearLayout>(R.id.ll_password)


        // Locate inputs
        this.emailInput = parentView.findViewById<EditText>(R.id.et_email)


        this.passwordInput = parentView.findViewById<EditText>(R.id.et_password)

        this.codeInput = parentView.findViewById<EditText>(R.id.et_code)

        // Locate buttons
        this.clearEmailButton = parentView.findViewById<ImageView>(R.id.iv_email_clear)

        this.clearPasswordButton = parentView.findViewById<ImageView>(R.id.iv_password_clear)

        this.passwordEyeButton = parentView.findViewById<ImageView>(R.id.iv_password_eye)

        this.submitButton = parentView.findViewById<Button>(R.id.btn_submit)

        this.sendCodeButton = parentView.findViewById<Button>(R.id.btn_send_code)

        // Must run after every findViewById above, because bindListeners checks each field at bind
        // time and a view assigned later would get no listener or filter.
        bindListeners()
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    fun setConfirmListener(listener: View.OnClickListener?) {
        this.confirmListener = listener
    }

    /**
     * Each setText("") fires the matching text watcher, so the email and password clear buttons,
     * and the eye button while passwordEyeShown is false, are hidden as a side effect.
     */
    fun clearInputs() {
        if (passwordInput != null) {
            passwordInput!!.setText("")
        }
        if (emailInput != null) {
            emailInput!!.setText("")
        }
        if (codeInput != null) {
            codeInput!!.setText("")
        }
    }

    /**
     * Disables the send-code button for the given number of seconds. The multiplication is done in
     * Long (seconds * 1000L), so large counts do not overflow Int.
     */
    fun startCountdown(seconds: Int) {
        if (sendCodeButton != null) {
            sendCodeButton!!.setEnabled(false)
        }
        // Ticks every second. For seconds = 60 the first tick has about 59999 ms left, and integer
        // division gives the label "59s". onFinish restores the original label and re-enables the
        // button.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                if (sendCodeButton != null) {
                    sendCodeButton!!.setText((millisUntilFinished / 1000).toString() + "s")
                }
            }

            override fun onFinish() {
                if (sendCodeButton != null) {
                    sendCodeButton!!.setText(getString(R.string.hw_msg_email_code))
                    sendCodeButton!!.setEnabled(true)
                }
            }
        }.start()
    }

    /**
     * Stops any running countdown and restores the button at once. Nulling the timer makes a
     * second call a no-op for the timer, while the button is still reset.
     */
    fun resetSendCode() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        if (sendCodeButton != null) {
            sendCodeButton!!.setText(getString(R.string.hw_msg_email_code))
            sendCodeButton!!.setEnabled(true)
        }
    }

    /**
     * A missing input counts as valid. The code check passes when the code row is GONE, because &&
     * binds tighter than ||: codeInput == null || (codeRow visible check) || isValidCode. With the
     * code row hidden, an empty code therefore does not make the form invalid.
     */
    private fun isFormValid(): Boolean {
        val emailValid =
            emailInput == null || InputValidator.isValidEmail(emailInput!!.getText().toString())
        val passwordValid =
            passwordInput == null || InputValidator.isValidPassword(passwordInput!!.getText().toString())
        val codeValid = codeInput == null || codeRow != null && codeRow!!.getVisibility() == View.GONE || InputValidator.isValidCode(
            codeInput!!.getText().toString()
        )

        return emailValid && passwordValid && codeValid
    }

    /**
     * Empty input gets the same invalid-email message as malformed input. If emailInput is null,
     * the safe call yields null and toString() turns it into the text "null", which is then
     * validated. Callers must treat "" as failure, since the dialog has already been shown.
     */
    fun getEmail(): String {
        val value = emailInput?.getText().toString()

        if (InputValidator.isValidEmail(value)) {
            return value
        } else {
            AgreementDialog.show(
                activityRef.get(),
                getString(R.string.hw_error_email_invalid)
            )
            return ""
        }
    }

    fun getEmailInput(): EditText? {
        return this.emailInput
    }

    /**
     * Same contract as getEmail: returns the password only if InputValidator accepts it; otherwise
     * it shows the invalid-password dialog and returns "".
     */
    fun getPassword(): String {
        val value = passwordInput?.getText().toString()

        if (InputValidator.isValidPassword(value)) {
            return value
        } else {
            AgreementDialog.show(
                activityRef.get(),
                getString(R.string.hw_error_password_invalid)
            )
            return ""
        }
    }

    /**
     * Chooses the message by cause: an empty code gives the code-empty string, and any other
     * rejection gives the code-invalid string, including the case where codeInput is missing.
     */
    fun getCode(): String {
        if (codeInput != null && InputValidator.isValidCode(codeInput!!.getText().toString())) {
            return codeInput!!.getText().toString()
        } else {
            AgreementDialog.show(
                activityRef.get(),
                getString(if (codeInput != null && codeInput!!.getText().toString().length == 0) R.string.hw_error_code_empty else R.string.hw_error_code_invalid)
            )
            return ""
        }
    }

    /**
     * Resolves strings through the SDK's context rather than the activity, so timer callbacks and
     * dialogs can get text without going through activityRef.
     */
    private fun getString(id: Int): String {
        return SDKImpl.getInstance().getContext().getResources().getString(id)
    }

    private fun bindListeners() {
        // Input filters
        if (passwordInput != null) {
            // The custom filter runs first and the length cap second: at most 20 characters for
            // the password and 50 for the email.
            passwordInput!!.setFilters(arrayOf<InputFilter>(
                InputFilters.create(),
                InputFilter.LengthFilter(20)
            ))
        }
        if (emailInput != null) {
            emailInput!!.setFilters(arrayOf<InputFilter>(InputFilters.create(), InputFilter.LengthFilter(50)))
        }
        // Email input
        if (emailInput != null) {
            emailInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Reads the field through getEmailInput() rather than s; both refer to the
                    // same text, and the check only toggles the clear button.
                    if ("" != getEmailInput()?.getText().toString()) {
                        if (clearEmailButton != null) {
                            clearEmailButton!!.setVisibility(View.VISIBLE)
                        }
                    } else {
                        if (clearEmailButton != null) {
                            clearEmailButton!!.setVisibility(View.GONE)
                        }
                    }

                    isFormValid()
                }
            })
        }

        if (emailInput != null) {
            emailInput!!.setOnClickListener(View.OnClickListener { v: View? -> })
        }
        if (clearEmailButton != null) {
            clearEmailButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                if (emailInput != null) {
                    emailInput!!.setText("")
                }
            })
        }

        // Password input
        if (passwordInput != null) {
            passwordInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Strip CJK unified ideographs from the password, walking back so that each
                    // delete (which re-enters this watcher) leaves the indexes still to visit alone
                    for (i in s.length - 1 downTo 0) {
                        // The i < s.length guard covers text that a nested watcher call has
                        // already shortened. The range ends at 0x9fff because the subtraction is
                        // evaluated before the range operator. Example: "a中b" has 中 at index 1,
                        // which is deleted, leaving "ab".
                        if (i < s.length && s.get(i).code in 0x4e00..0xa000 - 1) {
                            s.delete(i, i + 1)
                        }
                    }
                    // Checked after stripping, so a password made only of removed characters
                    // counts as empty and hides both buttons.
                    if ("" != passwordInput?.getText().toString()) {
                        if (!passwordEyeShown) {
                            if (passwordEyeButton != null) {
                                passwordEyeButton!!.setVisibility(View.VISIBLE)
                            }
                        }
                        if (clearPasswordButton != null) {
                            clearPasswordButton!!.setVisibility(View.VISIBLE)
                        }
                    } else {
                        if (!passwordEyeShown) {
                            if (passwordEyeButton != null) {
                                passwordEyeButton!!.setVisibility(View.GONE)
                            }
                        }
                        if (clearPasswordButton != null) {
                            clearPasswordButton!!.setVisibility(View.GONE)
                        }
                    }

                    isFormValid()
                }
            })
        }

        if (passwordEyeButton != null) {
            passwordEyeButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                if (passwordInput?.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    passwordInput?.getText()?.let { passwordInput?.setSelection(it.length) }
                    passwordEyeButton?.setImageResource(R.drawable.hw_eye_open)
                } else {
                    passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    passwordInput?.getText()?.let { passwordInput?.setSelection(it.length) }
                    passwordEyeButton?.setImageResource(R.drawable.hw_eye_close)
                }
            })
        }
        if (clearPasswordButton != null) {
            clearPasswordButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                if (passwordInput != null) {
                    passwordInput!!.setText("")
                }
            })
        }

        // Code input
        if (codeInput != null) {
            codeInput!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    isFormValid()
                }
            })
        }

        // Submit button
        if (submitButton != null) {
            // Forwards the click without any validation; the submit listener is expected to call
            // the getters, each of which reports its own error.
            submitButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                if (submitListener != null) {
                    submitListener!!.onClick(v)
                }
            })
        }

        // Send code button
        if (sendCodeButton != null) {
            // When the email input exists, getEmail() shows the invalid-email dialog itself and
            // returns ""; confirmListener then runs only if InputValidator accepts what getEmail
            // returned. When the email input is missing, the listener runs without any check.
            sendCodeButton!!.setOnClickListener(View.OnClickListener { v: View? ->
                if (emailInput == null || InputValidator.isValidEmail(this.getEmail())) {
                    if (confirmListener != null) {
                        confirmListener!!.onClick(v)
                    }
                }
            })
        }
    }
}
