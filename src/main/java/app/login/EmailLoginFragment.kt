/*
 * Shows an e-mail and password login screen that also offers guest login, forgot-password and
 * register entries. onCreateView inflates the layout and then calls initViews, setClickListeners
 * and setupAgreement in that order. initViews binds the views and picks the background and visible
 * sections from InitData and SdkConfig. The login, guest, forgot and register actions each call
 * checkAgreementState first and stop if it blocks, otherwise they forward to the base class's
 * listener. After a login request the button stays unclickable until an "action.login_failed"
 * event re-enables it.
 */
package app.login

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.login.flow.LoginFragmentBase
import app.login.flow.ViewEventReporter
import app.login.view.EmailLoginFormView
import app.switchaccount.SwitchAccountTracker
import config.SdkConfig
import util.AgreementDialog
import util.AgreementPrefs
import util.ServicePolicyHelper
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.DebouncedClickListener
import com.torrora.android.sdk.http.bean.InitData
import model.NamedData

class EmailLoginFragment : LoginFragmentBase(), View.OnClickListener {
    private var forgotView: TextView? = null
    private var registerView: TextView? = null
    private var loginButton: TextView? = null
    private var form: EmailLoginFormView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var logoView: ImageView? = null
    private var titleView: TextView? = null
    private var clauseView: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    private fun setClickListeners() {
        forgotView?.setOnClickListener { this@EmailLoginFragment.onForgotClicked() }
        registerView?.setOnClickListener { this@EmailLoginFragment.onRegisterClicked() }
        loginButton?.setOnClickListener(DebouncedClickListener { this@EmailLoginFragment.onLoginClicked() })
        val dimListener = View.OnTouchListener(::onDimTouch)
    }

    private fun onExitClicked() {
        onBackPressed()
    }

    // Returns true (and shows a hint) when the agreement box is shown but not ticked.
    private fun checkAgreementState(): Boolean {
        // The comparison with false makes a missing checkbox (null) count as agreed. Only an
        // existing, unticked box blocks. setupAgreement ticks the box whenever the agreement
        // section is hidden, so in that case this gate never blocks.
        if (agreeCheckBox?.isChecked == false) {
            AgreementDialog.show(
                activity,
                getString(R.string.sdk_agreement_content3)
            )
            // True tells every caller to return at once without running its action.
            return true
        }
        return false
    }

    private fun onLoginClicked() {
        if (checkAgreementState()) {
            return
        }
        val email = form?.getEmail()
        val password = form?.getPassword()
        // TextUtils.isEmpty treats both null and "" as empty, so the !! below cannot throw. If
        // either field is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            listener.login(email!!, password!!)
            // Blocks repeated taps from sending a second login. Only onMessageEvent makes the
            // button clickable again, and only after a failed login.
            loginButton?.setClickable(false)
        }
    }

    private fun onAgreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Stores every user change, and setupAgreement reads it back the next time the screen is
        // built.
        AgreementPrefs.setAgreed(requireContext(), isChecked)
    }

    private fun initViews(view: View) {
        form = EmailLoginFormView(requireActivity(), view)
        logoView = view.findViewById(R.id.iv_login_logo)
        titleView = view.findViewById(R.id.tv_title)
        forgotView = view.findViewById(R.id.tv_forgot)
        registerView = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        clauseView = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)
        val exit = view.findViewById<View>(R.id.ib_exit)
        exit?.setOnClickListener { this@EmailLoginFragment.onExitClicked() }
        view.findViewById<View>(R.id.ll_guest_login_new)?.setOnClickListener(this)
        view.findViewById<View>(R.id.ib_guest)?.setOnClickListener(this)

        // getIdentifier returns 0 when the app package has no drawable with this name, so the
        // custom background is optional and the layout default stays otherwise.
        var loginBG = resources.getIdentifier(
            "bg_login_hw",
            "drawable",
            requireActivity().packageName
        )
        if (loginBG != 0) {
            view.findViewById<View>(R.id.frame_login)?.setBackgroundResource(loginBG)
        }
        // With e-mail login turned off, only the guest entries remain. The alternative background
        // replaces the one set above, again only if that drawable exists.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            loginBG = resources.getIdentifier(
                "bg_automatic_hw",
                "drawable",
                requireActivity().packageName
            )
            if (loginBG != 0) {
                view.findViewById<View>(R.id.frame_login)?.setBackgroundResource(loginBG)
            }
        }
        // The logo and the title are mutually exclusive: exactly one of them is visible, depending
        // on the same flag.
        logoView?.setVisibility(if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE)
        titleView?.setVisibility(if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE)
    }

    // Dims the touched view while it is pressed.
    private fun onDimTouch(view: View, event: MotionEvent): Boolean {
        // Every branch returns false, so the touch is not consumed and the view's own click
        // handling still runs. Alpha is 0.6 while pressed and goes back to 1 on release or cancel.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.6f
                return false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.alpha = 1f
                return false
            }

            else -> {
                return false
            }
        }
    }

    private fun onForgotClicked() {
        if (checkAgreementState()) {
            return
        }
        listener.onForgot()
    }

    override fun onClick(v: View) {
        if (checkAgreementState()) {
            return
        }
        val id = v.id
        // Both guest views share this handler. The agreement check above runs before the id is
        // tested.
        if (id == R.id.ll_guest_login_new || id == R.id.ib_guest) {
            listener.onGuestLogin()
        }
    }

    private fun onRegisterClicked() {
        if (checkAgreementState()) {
            return
        }
        listener.onRegister()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SwitchAccountTracker.onLoginPageCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("QGLoginFragment", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        // initViews must run first, because setClickListeners and setupAgreement use the fields it
        // assigns. Called earlier, their safe calls on null would silently wire nothing.
        initViews(view)
        setClickListeners()
        setupAgreement()
        return view
    }

    /**
     * Runs on the main thread, so touching views here is allowed. Events with any other name are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NamedData) {
        if ("action.login_failed" == event.name) {
            loginButton?.setClickable(true)
        }
    }

    override fun onStop() {
        Log.d("QGLoginFragment", "onStop")
        if (form != null) {
            // Closes any popup the form has open before the fragment stops.
            form!!.dismissPopup()
        }
        super.onStop()
    }

    override fun onBackPressed(): Boolean {
        // Pops this screen off the back stack directly. If the fragment has no manager (null),
        // nothing happens, and the method returns true in both cases.
        val manager = fragmentManager
        manager?.popBackStack()
        return true
    }

    private fun setupAgreement() {
        ViewEventReporter.report()
        // When the policy is shown, the box is restored from the stored choice. When it is hidden,
        // the box is ticked so the agreement gate cannot block.
        if (SDKImpl.getInstance().getInitData().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.setVisibility(View.VISIBLE)
            ServicePolicyHelper.setup(requireActivity(), clauseView)
            agreeCheckBox?.setChecked(AgreementPrefs.isAgreed(requireContext()))
        } else {
            agreementLayout?.setVisibility(View.GONE)
            agreeCheckBox?.setChecked(true)
        }
        // The listener is attached only after the initial setChecked, so restoring or auto-ticking
        // the box does not write to AgreementPrefs. Only later user changes are stored.
        agreeCheckBox?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            this@EmailLoginFragment.onAgreeChanged(
                buttonView,
                isChecked
            )
        })
    }

    companion object {
        fun newInstance(): EmailLoginFragment = EmailLoginFragment()
    }
}
