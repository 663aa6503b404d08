/*
 * Calls a register page makes: submit registration, or send a code.
 */
package app.login.flow

interface RegisterListener {
    fun onRegister(account: String, password: String, code: String?, referral: String)
    fun onSendCode(account: String, type: Int)
}
