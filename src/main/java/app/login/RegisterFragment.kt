/*
 * Runs the registration screen: onCreateView inflates the layout, then initViews uses the init
 * product config and SdkConfig to decide which optional rows show (email code, agreement, referral
 * code), and bindListeners wires the exit button and the agreement checkbox. The form's send-code
 * and submit callbacks check the typed fields and pass them to the RegisterListener that the host
 * activity supplied in onAttach. Results of a code request arrive as NamedData bus events on the
 * main thread and start the form's countdown or reset it. onStart clears the inputs once whenever
 * pendingStart is set.
 */
package app.login

import core.InitDataHolder
import config.SdkConfig
import util.AgreementDialog
import util.AgreementPrefs
import util.ServicePolicyHelper
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.login.flow.RegisterListener
import app.login.flow.ViewEventReporter
import app.login.view.LoginFormView
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.base.BaseEventFragment
import model.NamedData
import java.lang.ref.WeakReference

class RegisterFragment : BaseEventFragment() {

    companion object Factory {
        fun create(): RegisterFragment {
            return RegisterFragment()
        }
    }

    private var registerInput: LoginFormView? = null
    /**
     * Held weakly and set only in onAttach when the host implements RegisterListener. If it is
     * unset or collected, get() gives null and register or send-code taps do nothing.
     */
    private var listenerRef: WeakReference<RegisterListener>? = null
    // 首次 onStart 时是否清空输入框，可由外部设置
    private var pendingStart = true

    /**
     * Assigned in onCreateView before initViews and bindListeners, which both read it, so neither
     * may run earlier.
     */
    private lateinit var parentView: View
    /**
     * Mirrors the stored agreement flag, so onAgreeChanged writes to prefs only when the value
     * really changes.
     */
    private var agreed: Boolean = false
    private var agreeCheckBox: CheckBox? = null

    private var referralCodeInput: EditText? = null // 邀请码输入框
    private var referralCodeLayout: LinearLayout? = null // 邀请码区域

    private fun initViews() {
        agreeCheckBox = parentView.findViewById(R.id.cb_agree)
        referralCodeInput = parentView.findViewById(R.id.et_referral_code) // 邀请码输入框
        referralCodeLayout = parentView.findViewById(R.id.ll_referral_code) // 邀请码区域
        val tvAgreement = parentView.findViewById<TextView>(R.id.tv_user_agreement)
        //注册模式邮箱验证码
        val llCode = parentView.findViewById<LinearLayout>(R.id.ll_code)
        val productConfig = InitDataHolder.getInitData()?.productConfig
        // The code row shows only when the product config asks for mail verification and SdkConfig
        // does not skip it; a missing init config hides it. onRegisterClick repeats this test to
        // decide whether a code is required.
        if (productConfig?.regMailVerify == true && !SdkConfig.getInstance().skipMailVerify) {
            llCode?.visibility = View.VISIBLE
        } else {
            llCode?.visibility = View.GONE
        }
        agreed = AgreementPrefs.isAgreed(requireContext())
        agreeCheckBox?.isChecked = agreed
        //check根据策略是否显示政策说明,不显示必须强制勾选本地隐私政策
        if (!SDKImpl.getInstance().config.showServicesAndPrivacyPolicy() && !SDKImpl.getInstance().config.showLoginServicesAndPrivacyPolicy()) {
            agreeCheckBox?.visibility = View.GONE
            tvAgreement?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        } else {
            ServicePolicyHelper.setup(requireActivity(), tvAgreement)
        }

        registerInput = LoginFormView(requireActivity(), parentView).apply {
            setConfirmListener {
                onSendCodeClick(it)
            }
            setSubmitListener {
                onRegisterClick(it)
            }
        }
        // Any null link in this chain counts as closed and hides the referral row.
        val open = InitDataHolder.getInitData()?.productConfig?.regInvite?.isOpen() ?: false
        if (open) { // 打开邀请码
            referralCodeLayout?.visibility = View.VISIBLE
        } else {
            referralCodeLayout?.visibility = View.GONE
        }
    }

    private fun bindListeners() {
        val ibExit = parentView.findViewById<View>(R.id.ib_exit)
        ibExit?.setOnClickListener { onExitClick(it) }
        // agreeCheckBox is assigned in initViews, so this must run after it.
        agreeCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreeChanged(buttonView, isChecked)
        }
    }

    private fun onRegisterClick(it: View) {
        // Without the tick, nothing is sent and the agreement dialog is shown instead.
        if (agreeCheckBox?.isChecked == true) {
            val loginAccount = registerInput?.getEmail()
            // An empty email, password or required code ends the tap silently, with no message.
            if (loginAccount.isNullOrEmpty()) return
            val password = registerInput?.getPassword()
            if (password.isNullOrEmpty()) return
            var code: String? = null
            //注册模式邮箱验证码
            val productConfig = InitDataHolder.getInitData()?.productConfig
            if (!SdkConfig.getInstance().skipMailVerify && productConfig?.regMailVerify == true) {
                code = registerInput?.getCode()
                if (code.isNullOrEmpty()) return
            }

            val isOpen = InitDataHolder.getInitData()?.productConfig?.regInvite?.isOpen() ?: false
            // 开启邀请码
            val referralCode = if (isOpen) referralCodeInput?.text.toString() else ""
            listenerRef?.get()?.onRegister(loginAccount, password, code, referralCode)
        } else {
            AgreementDialog.show(activity, getString(R.string.sdk_agreement_content3))
        }
    }

    private fun onExitClick(it: View) {
        requireActivity().onBackPressed()
    }

    private fun onAgreeChanged(buttonView: CompoundButton, checked: Boolean) {
        if (agreed != checked) {
            agreed = checked
            AgreementPrefs.setAgreed(requireContext(), agreed)
        }
    }

    private fun onSendCodeClick(it: View) {
        val loginAccount = registerInput?.getEmail()
        // A blank email is rejected here, including one of spaces only, while onRegisterClick
        // rejects only an empty one.
        if (!loginAccount.isNullOrBlank()) {
            listenerRef?.get()?.onSendCode(loginAccount, 1)
        }
    }

    fun setPendingStart(pending: Boolean) {
        pendingStart = pending
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterListener) {
            listenerRef = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        ViewEventReporter.reportRegisterView()
        initViews()
        bindListeners()
        return parentView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: NamedData) {
        Log.d("QGRegisterFragment", "onSendEmailCodeResult: ${event.name}")
        // Only these two names act; any other NamedData reaching this subscriber is just logged.
        when (event.name) {
            "send_code.success" -> {
                registerInput?.startCountdown(60)
            }
            "send_code.failed" -> {
                registerInput?.resetSendCode()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // 如果需要清空输入框时，走这里
        if (pendingStart) {
            registerInput?.clearInputs()
            pendingStart = false
        }
    }

}
