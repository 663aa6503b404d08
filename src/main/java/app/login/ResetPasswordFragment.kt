/*
 * Second step of a password reset: the user enters the received code and a new password for the
 * account. The host activity supplies the PasswordFlowListener, captured weakly in onAttach, which
 * receives submit, resend and back. setAccount must be called before the view is created, because
 * initViews reads the account back from the arguments. A 60-second CountDownTimer locks the resend
 * button. It starts when the view is built and again on each resend, and it is cancelled on back,
 * stop and destroy.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.flow.PasswordFlowListener
import app.login.view.ResetPasswordFormView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {

    private var account = ""
    private var form: ResetPasswordFormView? = null
    /**
     * Holds the activity weakly. If the host does not implement PasswordFlowListener, this stays
     * null and submit, resend and back reach no one.
     */
    private var listener: WeakReference<PasswordFlowListener>? = null
    private var resendView: TextView? = null
    private var timer: CountDownTimer? = null

    private fun initViews(view: View) {
        // The account is kept in the arguments, which outlive a recreated fragment.
        account = arguments?.getString(ARG_ACCOUNT) ?: account
        val ib_exit = view.findViewById<View>(R.id.ib_exit)
        val btnSubmit = view.findViewById<TextView>(R.id.tv_submit)
        resendView = view.findViewById(R.id.tv_code_resend)
        form = ResetPasswordFormView(requireActivity(), view)
        ib_exit?.setOnClickListener { this@ResetPasswordFragment.onBackClicked() }
        btnSubmit?.setOnClickListener { this@ResetPasswordFragment.onSubmitClicked() }
        resendView?.setOnClickListener { this@ResetPasswordFragment.onResendClicked() }
        // The countdown starts as soon as the view exists, since the user arrives here right after
        // a code was sent.
        startCountdown()
    }

    private fun onSubmitClicked() {
        val code = form?.code ?: ""
        val newPassword = form?.newPassword ?: ""
        // A missing form counts as empty. Both values must be non-empty, and no other validation
        // happens here.
        if (code != "" && newPassword != "") {
            listener?.get()?.resetPassword(account, code, newPassword)
        }
    }

    // Locks the resend button for 60 seconds and shows the remaining seconds on it.
    private fun startCountdown() {
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // One tick per second for 60 000 ms. The label shows whole seconds, truncated: for
        // example, 42 500 ms left displays "42s".
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                resendView?.setClickable(false)
                resendView?.setText((millisUntilFinished / 1000).toString() + "s")
            }

            override fun onFinish() {
                resendView?.setText(getString(R.string.hw_inputBox_resendCode))
                resendView?.setClickable(true)
                resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }
        }
        timer!!.start()
    }

    private fun onResendClicked() {
        // Passes the same 4 that SendCodeFragment uses for the first send, then restarts the lock.
        listener?.get()?.sendCode(account, 4)
        startCountdown()
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    fun setAccount(account: String) {
        this.account = account
        // Also writes the account into a new arguments bundle, so initViews can restore it after
        // the fragment is recreated.
        arguments = Bundle().apply { putString(ARG_ACCOUNT, account) }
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
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        initViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        form?.reset()
    }

    override fun onBackPressed(): Boolean {
        // Cancels the countdown but leaves the button label as it is. onStop resets the label.
        listener?.get()?.onBack()
        if (timer != null) {
            timer!!.cancel()
        }
        return true
    }

    override fun onStop() {
        super.onStop()
        if (timer != null) {
            timer!!.cancel()
        }
        if (resendView != null) {
            // Puts the resend button back in its ready state. The countdown restarts only when the
            // view is created again.
            resendView!!.setText(getString(R.string.hw_inputBox_resendCode))
            resendView!!.setClickable(true)
            resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
    }

    companion object {
        private const val ARG_ACCOUNT = "account"
    }
}
