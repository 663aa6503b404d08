package app.login.flow

import android.content.Intent
import app.login.EmailLoginFragment
import config.SdkConfig
import com.torrora.android.sdk.base.BaseActivity

/**
 * [LoginActivityHooks] implementation that decides which login fragment to show.
 */
internal object LoginFragmentProvider : LoginActivityHooks {

    /**
     * Creates the login fragment for the current configuration.
     *
     * Decision tree:
     * - `accountLoginEnabled = true`  → account-based login fragment
     * - `phoneLoginEnabled = false`   → default login fragment
     * - otherwise                     → phone login fragment
     *
     * @return the appropriate [LoginFragmentBase] instance
     */
    override fun createLoginFragment(): LoginFragmentBase {
        val config = SdkConfig.getInstance()
        // Account login takes priority when both flags are set; phone login is used only when
        // phoneLoginEnabled is true and accountLoginEnabled is false.
        return when {
            config.accountLoginEnabled -> EmailLoginFragment.newInstance()
            !config.phoneLoginEnabled -> EmailLoginFragment()
            else -> PhoneLoginFragment.newInstance()
        }
    }

    override fun onCreate(activity: BaseActivity) {
    }

    override fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun setParams(params: Map<String, Any>) {
    }

    /**
     * Registration reuses the default login fragment whatever the flags say.
     */
    override fun createRegisterFragment(): LoginFragmentBase {
        return EmailLoginFragment()
    }
}
