/*
 * Server init settings parsed from JSON by fromJson; a missing field takes its default, and a
 * fresh instance carries the defaults when no answer was read.
 */
package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/** The server's init answer; defaults where it gave none. */
class InitData {
    var loginServicesAndPrivacyPolicy = true
    var productConfig: ProductConfig? = ProductConfig()

    fun showLoginServicesAndPrivacyPolicy(): Boolean = loginServicesAndPrivacyPolicy

    class ProductConfig {
        var regMailVerify = false
        var regInvite: RegInvite? = RegInvite()
    }

    class RegInvite {
        var open = false

        fun isOpen(): Boolean = open
    }

    companion object {
        /**
         * Static, so each fromJson call overwrites it for every instance; before any parse it
         * stays true.
         */
        @JvmField
        var showEmailLogin = true

        @JvmStatic
        fun fromJson(data: JSONObject): InitData {
            showEmailLogin = data.optBoolean("showEmailLogin", true)
            return InitData().apply {
                loginServicesAndPrivacyPolicy = data.optBoolean("showLoginServicesAndPrivacyPolicy", true)
                // A missing productConfig becomes an empty object, so regMailVerify and the invite
                // flag both read false.
                val product = data.optJSONObject("productConfig") ?: JSONObject()
                productConfig = ProductConfig().apply {
                    regMailVerify = product.optBoolean("regMailVerify")
                    regInvite = RegInvite().apply { open = product.optJSONObject("regInvite")?.optBoolean("open") ?: false }
                }
            }
        }
    }
}
