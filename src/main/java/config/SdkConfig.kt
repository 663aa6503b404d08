package config

/**
 * SDK settings, set by the game before login and read by the login screen and the API client.
 */
class SdkConfig private constructor() {
    var accountLoginEnabled = false
    var phoneLoginEnabled = false
    var showLogo = false
    var skipMailVerify = false
    var isNoLoginView = false
    var autoLogin = true
    var servicesAndPrivacyPolicy = false
    var loginServicesAndPrivacyPolicy = false

    /** The SDK server that ApiClient calls. */
    var baseUrl = "https://sdk.example"

    fun noAutoLogin(): Boolean = !autoLogin

    fun showServicesAndPrivacyPolicy(): Boolean = servicesAndPrivacyPolicy

    fun showLoginServicesAndPrivacyPolicy(): Boolean = loginServicesAndPrivacyPolicy

    companion object {
        private val instance = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = instance
    }
}
