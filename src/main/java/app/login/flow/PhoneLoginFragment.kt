/*
 * Phone-number login page. The confirm action checks the phone and asks the host activity to send
 * it a code of type 2. The submit action checks the phone again and passes phone and code to the
 * host's phoneLogin. The code request's outcome arrives as a NamedData event on the main thread
 * and drives the form's countdown or reset. Creating the page is reported to the account-switch
 * tracker.
 */
package app.login.flow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.login.view.LoginFormView
import app.switchaccount.SwitchAccountTracker
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import model.NamedData
import util.AgreementDialog
import util.InputValidator

/** Phone login: a code is sent to the phone (type 2) and the phone logs in with it. */
class PhoneLoginFragment : LoginFragmentBase() {
    private var form: LoginFormView? = null
    private var phoneInput: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This shows the login page to the tracker only while an account switch is under way.
        SwitchAccountTracker.onLoginPageCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_phone_login, container, false)
        phoneInput = view.findViewById(R.id.et_phone)
        form = LoginFormView(requireActivity(), view).apply {
            setConfirmListener { phone()?.let { listener.sendCode(it, 2) } }
            setSubmitListener {
                val phone = phone()
                // getCode runs only after the phone passes, so one submit checks one field at a
                // time. An empty code sends no login.
                val code = if (phone == null) "" else getCode()
                if (phone != null && code.isNotEmpty()) {
                    listener.phoneLogin(phone, code)
                }
            }
        }
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { requireActivity().onBackPressed() }
        return view
    }

    // The phone, or null after a dialog when it is not a phone number.
    private fun phone(): String? {
        val phone = phoneInput?.text.toString()
        if (InputValidator.isValidPhone(phone)) {
            return phone
        }
        AgreementDialog.show(activity, getString(R.string.hw_error_phone_invalid))
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendCodeResult(event: NamedData) {
        // A successful send starts a countdown of 60, and a failed one resets the send control.
        // Any other event name is ignored.
        when (event.name) {
            "send_code.success" -> form?.startCountdown(60)
            "send_code.failed" -> form?.resetSendCode()
        }
    }

    companion object {
        fun newInstance(): PhoneLoginFragment = PhoneLoginFragment()
    }
}
