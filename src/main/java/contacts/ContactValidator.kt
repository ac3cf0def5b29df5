/*
 * Checks whether text looks like an email address and whether it parses as a valid phone number.
 * Phone numbers are read first as US numbers and then in a region the caller supplies.
 */
package contacts

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale

object ContactValidator {
    private val EMAIL_REGEX =
        Regex(pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")

    /**
     * PhoneNumberUtil is obtained only on the first use of phoneNumberUtil, so code that only
     * checks email never fetches it.
     */
    private val phoneUtilLazy: Lazy<PhoneNumberUtil> = lazy { createPhoneNumberUtil() }

    private val phoneNumberUtil: PhoneNumberUtil
        get() = phoneUtilLazy.value

    private fun createPhoneNumberUtil(): PhoneNumberUtil = PhoneNumberUtil.getInstance()

    fun matchesEmail(content: String): Boolean {
        return EMAIL_REGEX.matches(content)
    }

    fun isValidPhoneNumber(
        content: String,
        region: String = Locale.getDefault().country
    ): Boolean {
        if (content.isBlank()) return false
        try {
            // Numbers without a country code are tried as US first. A parse failure or an invalid
            // result falls through to the region attempt, and only a second failure gives false.
            val usNumber: Phonenumber.PhoneNumber = phoneNumberUtil.parse(content, "US")
            if (phoneNumberUtil.isValidNumber(usNumber)) return true
        } catch (_: NumberParseException) {
            // Fallback below
        }
        return try {
            val phoneNumber: Phonenumber.PhoneNumber = phoneNumberUtil.parse(content, region)
            phoneNumberUtil.isValidNumber(phoneNumber)
        } catch (_: NumberParseException) {
            false
        }
    }
}
