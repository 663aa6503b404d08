/*
 * Calls a password-reset page makes: go back, send code, reset.
 */
package app.login.flow

interface PasswordFlowListener {
    fun onBack()
    fun sendCode(account: String, type: Int)
    fun resetPassword(account: String, code: String, password: String)
}
