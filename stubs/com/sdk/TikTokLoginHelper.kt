// Stand-in for the TikTok sign-in SDK, which can't be had here; not the real SDK.
package com.sdk

import android.app.Activity
import android.content.Intent

object TikTokLoginHelper {
    @JvmStatic
    fun login(activity: Activity) {
        val intent = Intent(activity, StandInSignInActivity::class.java)
            .putExtra(StandInSignInActivity.EXTRA_PROVIDER, "tiktok")
        activity.startActivityForResult(intent, 20240118)
    }
}
