/*
 * First step of a password reset: the user enters an e-mail address and submits it to request a
 * code. The submit button is enabled or disabled through ButtonStateListener, which the form calls
 * whenever the validity of its input changes. Submit, the exit button and the system back all go
 * to the PasswordFlowListener that onAttach takes from the host activity. The form is cleared
 * every time the fragment starts.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.flow.PasswordFlowListener
import app.login.view.EmailFormView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference

class SendCodeFragment : BaseFragment() {

    private var form: EmailFormView? = null
    private var listener: WeakReference<PasswordFlowListener>? = null

    private fun initViews(view: View) {
        val btnSubmit = view.findViewById<TextView>(R.id.tv_submit)
        form = EmailFormView(view, requireActivity())
        // The button may be null, and ButtonStateListener tolerates that case.
        form!!.setValidityListener(ButtonStateListener(btnSubmit))
        val ib_exit = view.findViewById<View>(R.id.ib_exit)
        ib_exit?.setOnClickListener { this@SendCodeFragment.onBackClicked() }
        btnSubmit?.setOnClickListener { this@SendCodeFragment.onSubmitClicked() }
    }

    private fun onBackClicked() {
        listener?.get()?.onBack()
    }

    private fun onSubmitClicked() {
        val email = form!!.getEmail()
        // An empty e-mail is ignored silently. Beyond that, validity is enforced only through the
        // button's enabled state.
        if (email == "") {
            return
        }
        // The reset screen's resend uses the same 4.
        listener?.get()?.sendCode(email, 4)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PasswordFlowListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)
        initViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Clears the form, so returning to this step never shows the previously entered address.
        form?.clear()
    }

    override fun onBackPressed(): Boolean {
        listener?.get()?.onBack()
        return true
    }

    // Enables the submit button only while the entered e-mail is valid.
    private class ButtonStateListener(private val button: TextView?) : EmailFormView.ValidityListener {
        override fun onValidityChanged(valid: Boolean) {
            if (button != null) {
                button.setEnabled(valid)
            }
        }
    }
}
