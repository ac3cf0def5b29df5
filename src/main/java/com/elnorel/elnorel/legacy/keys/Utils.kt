/*
 * Checks strings as email addresses with a regex, or as phone numbers through the phone number
 * utility's R and D calls. Phone numbers are tried with region "US" first and then with the given
 * region. A NumberParseException counts as a failed check.
 */
package com.elnorel.elnorel.legacy.keys

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object Utils {
    private val EMAIL_REGEX = Regex("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")

    /**
     * The utility instance is fetched once, on first use.
     */
    private val phoneNumberUtilLazy: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }
    private val phoneNumberUtil: PhoneNumberUtil
        get() = phoneNumberUtilLazy

    fun isValidEmail(content: String): Boolean {
        return EMAIL_REGEX.matches(content)
    }

    fun isValidPhoneNumber(
        content: String,
        defaultRegion: String? = Locale.getDefault().country
    ): Boolean {
        var result = false
        // Blank input returns false without calling the utility.
        if (content.isBlank()) return result

        try {
            // A true result for "US" returns at once. A false result or a parse exception falls
            // through to the second region.
            if (phoneNumberUtil.D(
                    phoneNumberUtil.R(content, "US"))) {
                return true
            }
        } catch (e: NumberParseException) {
            // not a US number, try the default region next
        }

        try {
            result =
                phoneNumberUtil.D(phoneNumberUtil.R(content, defaultRegion))
        } catch (e: NumberParseException) {
            result = false
        }
        return result
    }
}
