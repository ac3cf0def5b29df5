/*
 * String helpers for phone and email text, built on libphonenumber and Android's email pattern,
 * plus an object that exposes the same checks as plain functions. Parsing and phone validation
 * default to the country of the device locale. formatForDisplay uses international layout only
 * when the text starts with a plus.
 */
package app.support

import android.util.Patterns
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import contacts.ContactValidator
import java.util.Locale

/**
 * Text that fails to parse comes back unchanged. Otherwise a leading + gives international layout,
 * and anything else gives the national layout.
 */
fun String.formatForDisplay(): String {
    val phoneUtil = PhoneNumberUtil.getInstance()
    val number = this.parsePhoneNumber() ?: return this
    return if (this.startsWith('+')) {
        phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } else {
        phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    }
}

fun String.normalizeDialable(): String = PhoneNumberUtil.normalizeDiallableCharsOnly(this)

/**
 * The pattern must match the whole string, not just part of it.
 */
fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.toRegex().matches(this)

/**
 * Dialable normalization runs first, so characters such as spaces and dashes are stripped before
 * the check.
 */
fun String.isValidPhoneNumber(region: String = Locale.getDefault().country): Boolean =
    ContactValidator.isValidPhoneNumber(this.normalizeDialable(), region)


/**
 * Returns null only on NumberParseException. If the locale has no country, the text needs a
 * leading + to parse.
 */
fun String.parsePhoneNumber(region: String = Locale.getDefault().country) =
    try {
        PhoneNumberUtil.getInstance().parse(this, region)
    } catch (e: NumberParseException) {
        null
    }

/** The checks above, for callers that name the helper object. */
object PhoneNumberUtils2 {
    fun isValidEmail(text: String): Boolean = text.isValidEmail()

    fun isValidPhoneNumber(text: String): Boolean = text.isValidPhoneNumber()

    fun normalizeDialable(text: String): String = text.normalizeDialable()

    fun formatForDisplay(text: String): String = text.formatForDisplay()
}
