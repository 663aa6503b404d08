/*
 * Each call logs one custom page_view event whose page parameter is login or register. It goes
 * through the Firebase manager obtained from the SDK's stored context.
 */
package app.login.flow

import android.os.Bundle
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.SDKImpl

/** Page-view events for the login screen, through the SDK's analytics. */
object ViewEventReporter {
    fun report() = log("login")

    fun reportRegisterView() = log("register")

    private fun log(page: String) {
        val context = SDKImpl.getInstance().getContext()
        QuickGameManager.getInstance().getFirebaseManager(context)
            .logCustomEvent("page_view", Bundle().apply { putString("page", page) })
    }
}
