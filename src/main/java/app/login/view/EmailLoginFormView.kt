/*
 * Binds the email and password fields of an already inflated login layout and keeps their hint,
 * clear, alert and eye icons in step with what the user types. The constructor finds every view
 * under parentView, attaches the listeners, and pre-fills the email from saved AccountStore names
 * that pass InputValidator.isValidEmail. getEmail and getPassword run validation, which switches
 * the tip text, its colour, the alert icon and the container background between normal and error
 * states, and they return "" on failure. A drop-down PopupWindow lists the saved accounts.
 * Deleting an entry there removes it from the store, from the shared accounts list and from the
 * list view, then resizes or closes the popup.
 */
package app.login.view

import util.InputValidator
import storage.AccountStore
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * 登录表单视图辅助类，管理邮箱/密码输入控件的展示与校验逻辑。
 */
class EmailLoginFormView(activity: Activity, parentView: View) {
    /**
     * Validation and the popup read the activity through this reference. If it has been cleared,
     * the colours fall back to Color.WHITE or Color.YELLOW, and showAccountPopup returns without
     * showing anything.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Each view field is looked up once in init and is null if the layout has no such id. Every
     * use goes through ?., so a missing view is simply skipped.
     */
    private var emailContainer: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordContainer: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null
    private var emailMore: FrameLayout? = null
    private var emailMoreIcon: ImageView? = null

    /**
     * Replaced by a new PopupWindow on each showAccountPopup call. Until the first call it is
     * null, so the dismiss calls elsewhere do nothing.
     */
    private var accountPopup: PopupWindow? = null
    /**
     * Holds the saved names that passed isValidEmail, in store order. createAccountList receives
     * this same list object, so its delete handlers shrink it, and its size sets the popup height.
     */
    private val accounts: MutableList<String> = mutableListOf()
    /**
     * Called after every password edit with whether the length is at least 6. This check is
     * separate from validatePassword and changes no tip or background.
     */
    var validityListener: ValidityListener? = null
    interface ValidityListener {
        fun onValidityChanged(valid: Boolean)
    }

    init {
        activityRef = WeakReference(activity)
        emailContainer = parentView.findViewById(R.id.ll_email)
        emailInput = parentView.findViewById(R.id.et_email)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        emailAlert = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)
        passwordContainer = parentView.findViewById(R.id.ll_password)
        passwordInput = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById(R.id.iv_password_alert)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)
        emailMore = parentView.findViewById(R.id.fl_email_more)
        emailMoreIcon = parentView.findViewById(R.id.iv_email_more)

        // Shared by both fields. Focusing either one closes the account drop-down so the list does
        // not stay open over a field being edited.
        val focusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && accountPopup?.isShowing == true) {
                accountPopup?.dismiss()
            }
        }
        emailInput?.onFocusChangeListener = focusChangeListener
        passwordInput?.onFocusChangeListener = focusChangeListener

        // Initialize email input
        this.emailInput?.filters = arrayOf(InputFilters.create(),
                InputFilter.LengthFilter(50))
        // A tap on a field that already has focus fires no focus change, so the click listener
        // closes the popup in that case too.
        this.emailInput?.setOnClickListener {
            if (accountPopup?.isShowing == true) {
                accountPopup?.dismiss()
            }
        }
        // Clearing the text runs afterTextChanged, which then hides the clear icon and the tip.
        this.emailClear?.setOnClickListener {
            emailInput?.setText("")
        }
        this.emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Each email edit undoes the alert and the red tip set by validateEmail. The container
            // background is left alone and stays in its error state until the next validateEmail.
            // For example, typing "a" shows the clear icon and the hint, and deleting back to ""
            // hides both.
            override fun afterTextChanged(text: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                if ("" != text?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // Initialize password input
        this.passwordInput?.filters = arrayOf(InputFilters.create(),
                InputFilter.LengthFilter(20))
        this.passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Mirrors the email watcher and also toggles the eye icon. After updating the icons it
            // reports validity by length, so 5 characters gives false and 6 gives true.
            override fun afterTextChanged(text: Editable?) {
                passwordAlert?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.text = activity.resources.getString(R.string.hw_inputBox_password_hint)
                if ("" != text?.toString()) {
                    passwordClear?.visibility = View.VISIBLE
                    passwordEye?.visibility = View.VISIBLE
                } else {
                    passwordClear?.visibility = View.GONE
                    passwordEye?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }
                
                // 通知监听器密码校验结果
                validityListener?.onValidityChanged((text?.length ?: 0) >= 6)
            }
        })
        // Setting "" runs the watcher, which hides the clear and eye icons and reports false to
        // validityListener.
        this.passwordClear?.setOnClickListener {
            passwordInput?.setText("")
        }
        this.passwordEye?.setOnClickListener {
            // Any transformation other than HideReturnsTransformationMethod counts as hidden,
            // including the initial password masking. The first tap therefore reveals the text.
            if (passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                revealPassword()
            } else {
                concealPassword()
            }
        }

        // Initialize email more
        this.emailMore?.setOnClickListener {
            if (accountPopup?.isShowing == true) {
                accountPopup?.dismiss()
            } else {
                showAccountPopup()
            }
        }

        // Initialize account list
        val savedAccounts = AccountStore.getInstance().getSavedNames()
        // A null or empty result leaves accounts empty, so no drop-down is offered and no text is
        // pre-filled.
        if (savedAccounts != null && savedAccounts.isNotEmpty()) {
            for (account in savedAccounts) {
                // Names that fail isValidEmail are left out of the list here but stay in
                // AccountStore.
                if (InputValidator.isValidEmail(account)) {
                    this.accounts.add(account)
                }
            }
        }

        // The drop-down toggle is offered only with two or more accounts, and the first one is
        // pre-filled. setText runs the email watcher, so the clear icon and the hint follow the
        // pre-filled text.
        if (this.accounts.size > 1) {
            this.emailMore?.visibility = View.VISIBLE
            this.emailMore?.isClickable = true
            this.emailMore?.isFocusable = true
            this.emailClear?.visibility = View.GONE
            this.emailInput?.setText(this.accounts[0])
        } else {
            // With exactly one account, the field is pre-filled but no toggle is shown. With none,
            // the field stays empty.
            if (this.accounts.size == 1) {
                this.emailInput?.setText(this.accounts[0])
            }
            this.emailMore?.visibility = View.GONE
        }
    }

    /**
     * 获取校验后的密码，若校验失败返回空字符串。
     */
    fun getPassword(): String {
        // Validation also updates the UI, so a failed call leaves the error tip and background
        // visible. The "" result does not tell an empty entry apart from an invalid one.
        if (!validatePassword()) {
            return ""
        }
        return passwordInput?.text.toString()
    }

    /**
     * 获取校验后的邮箱，若校验失败返回空字符串。
     */
    fun getEmail(): String {
        // Same contract as getPassword. On failure the email error state is shown and "" is
        // returned.
        if (!validateEmail()) {
            return ""
        }
        return emailInput?.text.toString()
    }

    /**
     * 关闭账号弹窗（若已显示）。
     */
    fun dismissPopup() {
        // Does nothing if no popup has been created yet.
        accountPopup?.dismiss()
    }

    /**
     * 显示明文密码并强制光标移至末尾。
     */
    fun revealPassword() {
        // Changing the transformation method resets the cursor, so it is moved to the end of the
        // text. With 8 characters the selection goes to 8, and with no text it goes to 0.
        passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * 隐藏明文密码并恢复密文显示。
     */
    fun concealPassword() {
        // Restores the masking and puts the cursor back at the end, as revealPassword does.
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * On success the tip colour and text are reset but the tip's visibility is not touched, so a
     * tip hidden for empty text stays hidden. On failure the tip is forced visible, with the empty
     * message for "" and the invalid message otherwise.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()
        if (InputValidator.isValidPassword(password)) {
            passwordAlert?.visibility = View.GONE
            passwordTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            return true
        }
        passwordAlert?.visibility = View.VISIBLE
        passwordTips?.visibility = View.VISIBLE
        passwordTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
        passwordTips?.setText(if (TextUtils.isEmpty(password)) R.string.hw_error_password_empty else R.string.hw_error_password_invalid)
        passwordContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        return false
    }

    /**
     * Follows the same normal and error state rules as validatePassword, applied to the email
     * field and container.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        if (InputValidator.isValidEmail(email)) {
            emailAlert?.visibility = View.GONE
            emailTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor) ?: Color.WHITE)
            emailTips?.setText(activityRef?.get()?.resources?.getString(R.string.hw_inputBox_email_hint))
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            return true
        }
        emailAlert?.visibility = View.VISIBLE
        emailTips?.visibility = View.VISIBLE
        emailTips?.setTextColor(activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor) ?: Color.YELLOW)
        emailTips?.setText(if (TextUtils.isEmpty(email)) R.string.hw_error_email_empty else R.string.hw_error_email_invalid)
        emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        return false
    }

    /**
     * The keyboard is hidden first, and INPUT_METHOD_NOT_NEEDED keeps the popup from interacting
     * with the keyboard. The height is the field height times min(5, count). With a 48 px field, 7
     * accounts give 240 px and the rest scroll, while 2 accounts give 96 px. The width follows
     * emailContainer and falls back to the field width.
     */
    private fun showAccountPopup() {
        val activity = activityRef?.get() ?: return
        val anchor = emailInput ?: return
        hideKeyboard(activity)
        accountPopup = PopupWindow(
                createAccountList(activity, accounts, anchor),
                emailContainer?.width ?: anchor.width,
                anchor.height * min(5, accounts.size)
        )
        accountPopup?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        accountPopup?.showAsDropDown(anchor)
    }

    /**
     * Inflates one row per account, each sized to the container width and the field height. The
     * rows are wrapped in a ScrollView so that more rows than the popup height can still be
     * reached.
     */
    private fun createAccountList(activity: Activity, accounts: MutableList<String>, emailInput: EditText): View {
        val accountListView = LinearLayout(activity)
        accountListView.setBackgroundColor(Color.TRANSPARENT)

        val params = LinearLayout.LayoutParams(
                emailContainer?.width ?: emailInput.width,
                emailInput.height)

        for (account in accounts) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val accountText = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
            accountText.text = account
            // Choosing a row closes the popup, clears any email error shown in the alert and tip,
            // then sets the text, which runs the email watcher again.
            accountText.setOnClickListener {
                accountPopup?.dismiss()
                if (emailAlert != null && emailTips != null) {
                    emailAlert?.visibility = View.GONE
                    emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                }
                emailInput.setText(accountText.text.toString())
            }
            val deleteButton = itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            // Deleting a row empties the field if it showed that account. It then removes the row,
            // the store entry and the entry in the shared accounts list.
            deleteButton.setOnClickListener {
                val accountStore = AccountStore.getInstance()
                val value = accountText.text.toString()
                if (emailInput.text.toString() == value) {
                    emailInput.setText("")
                }
                itemView.visibility = View.GONE
                accountListView.removeView(itemView)
                accountStore.removeSaved(value)
                accounts.remove(value)
                // When the last row is gone, the popup closes and the arrow icon is hidden, so it
                // is not reopened over an empty list.
                if (accountListView.childCount == 0) {
                    emailMoreIcon?.visibility = View.GONE
                    accountPopup?.dismiss()
                    accounts.clear()
                    return@setOnClickListener
                }
                accountListView.invalidate()
                // Otherwise the popup shrinks to min(5, remaining) rows. With 3 accounts left and
                // a 48 px field, the new height is 144 px.
                accountPopup?.update(emailContainer?.width ?: emailInput.width, emailInput.height * min(5, accounts.size))
            }
            accountListView.addView(itemView, params)
        }

        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        accountListView.orientation = LinearLayout.VERTICAL
        accountListView.layoutParams = layoutParams
        accountListView.setPadding(1, 1, 1, 1)
        accountListView.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // Dividers are drawn only between rows, not above the first or below the last.
        accountListView.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        accountListView.dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        accountListView.invalidate()

        val scrollView = ScrollView(activity)
        scrollView.addView(accountListView)
        return scrollView
    }

    private fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, with flags 0, to hide the soft keyboard for the
        // whole activity window.
        inputMethodManager.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
