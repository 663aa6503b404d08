/*
 * Checks login-screen strings against fixed patterns. Every check returns false for null rather
 * than throwing.
 */
package util

/** The login screen's input rules. */
object InputValidator {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
    private val CODE = Regex("^\\d{4,8}$")
    private val PHONE = Regex("^\\+?\\d{6,15}$")

    fun isValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

    /** 6 to 20 characters with no white space. */
    fun isValidPassword(password: String?): Boolean =
        password != null && password.length in 6..20 && password.none { it.isWhitespace() }

    fun isValidCode(code: String?): Boolean = code != null && CODE.matches(code)

    fun isValidPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)
}
