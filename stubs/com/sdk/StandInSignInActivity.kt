// Stand-in sign-in screen for the VK and TikTok sign-in SDKs, which can't be had here; not the real SDKs.
package com.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import java.util.UUID

/**
 * Hands back whatever token is typed, unchecked, as the sign-in result; the real VK and TikTok
 * sign-in SDKs get the token from the provider after it signs the user in.
 */
class StandInSignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isVk = intent.getStringExtra(EXTRA_PROVIDER) == VK
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val idField = EditText(this).apply {
            hint = "User id"
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val tokenField = EditText(this).apply { hint = "Token" }
        if (isVk) layout.addView(idField)
        layout.addView(tokenField)
        fun button(text: String, onClick: () -> Unit) =
            layout.addView(Button(this).apply { this.text = text; setOnClickListener { onClick() } })
        button("Sign in") {
            val token = tokenField.text.toString()
            if (!isVk) {
                finishWith(RESULT_OK, Intent().putExtra("Access_Token", token)
                    .putExtra("Code_Verifier", UUID.randomUUID().toString()))
            } else {
                val uid = idField.text.toString().toLongOrNull()
                if (uid == null) fail("invalid user id")
                else finishWith(RESULT_OK, Intent().putExtra("uid", uid).putExtra("token", token))
            }
        }
        button("Cancel") { finishWith(RESULT_CANCELED, null) }
        button("Fail") { fail("sign-in failed") }
        setContentView(layout)
    }

    private fun fail(error: String) = finishWith(RESULT_FIRST_USER, Intent().putExtra("error", error))

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    companion object {
        const val EXTRA_PROVIDER = "provider"
        const val VK = "vk"
    }
}
