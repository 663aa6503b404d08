package app.login.flow

import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

/** What the login activity asks of the part that picks its pages. */
interface LoginActivityHooks {
    fun createLoginFragment(): LoginFragmentBase
    fun onCreate(activity: BaseActivity)
    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)
    fun setParams(params: Map<String, Any>)
    fun createRegisterFragment(): LoginFragmentBase
}
