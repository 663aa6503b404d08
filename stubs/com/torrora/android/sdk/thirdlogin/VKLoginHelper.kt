// Stand-in for the VK sign-in SDK, which can't be had here; not the real SDK.
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.sdk.StandInSignInActivity

object VKLoginHelper {
    @JvmStatic
    fun login(activity: Activity) {
        val intent = Intent(activity, StandInSignInActivity::class.java)
            .putExtra(StandInSignInActivity.EXTRA_PROVIDER, StandInSignInActivity.VK)
        activity.startActivityForResult(intent, 20231211)
    }
}
