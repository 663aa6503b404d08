/*
 * Builds the clause text from a string resource with two anchor tags pointing under the configured
 * base URL. It renders the text as HTML and sets a link movement method so the two links respond
 * to taps.
 */
package util

import android.app.Activity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.torrora.android.sdk.R
import config.SdkConfig

/** Fills the clause text, with links to the terms of service and the privacy policy. */
object ServicePolicyHelper {
    fun setup(activity: Activity, textView: TextView?) {
        if (textView == null) {
            return
        }
        val baseUrl = SdkConfig.getInstance().baseUrl
        val terms = "<a href=\"$baseUrl/terms\">${activity.getString(R.string.sdk_terms_of_service)}</a>"
        val privacy = "<a href=\"$baseUrl/privacy\">${activity.getString(R.string.sdk_privacy_policy)}</a>"
        textView.text = Html.fromHtml(activity.getString(R.string.sdk_clause_content, terms, privacy), Html.FROM_HTML_MODE_LEGACY)
        // Without a link movement method the anchors are drawn but taps on them do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
