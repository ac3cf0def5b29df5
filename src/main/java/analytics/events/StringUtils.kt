package analytics.events

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.net.URLEncoder
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Normalizes a MAC address string by removing separators and formatting as colon-separated hex pairs.
 *
 * Accepts input with colons, hyphens, spaces, or no separator.
 * Returns the original string unchanged if it cannot be normalized to a valid 12-character hex MAC.
 *
 * Examples:
 *   "AA:BB:CC:DD:EE:FF" -> "AA:BB:CC:DD:EE:FF"
 *   "AA-BB-CC-DD-EE-FF" -> "AA:BB:CC:DD:EE:FF"
 *   "AABBCCDDEEFF"       -> "AA:BB:CC:DD:EE:FF"
 */
fun String.normalizeMacAddress(): String {
    // Separators are removed and letters are upper-cased, so "aa-bb-cc-dd-ee-ff" passes the hex
    // check below.
    val stripped = replace(":", "")
        .replace("-", "")
        .replace(" ", "")
        .uppercase()

    // Only exactly 12 hex digits are accepted. "AA:BB:CC" (6 digits) or anything containing 'G'
    // comes back as given.
    if (stripped.length != 12 || !stripped.all { it.isDigit() || it in 'A'..'F' }) return this

    return stripped.chunked(2).joinToString(":")
}

/**
 * Formats an ISO-8601 date-time string as "MMM d, yyyy" (e.g. "Jan 15, 2024").
 * Returns an empty string if the value is null or parsing fails.
 */
fun String?.formatInstantDate(): String {
    return try {
        // A null receiver or text that is not an ISO instant throws, and the catch turns that into
        // "".
        java.time.Instant.parse(this)
            .let {
                // The zone is the device default and the month name follows the default locale, so
                // one instant can render as a different day or spelling on another device.
                DateTimeFormatter.ofPattern("MMM d, yyyy")
                    .withZone(ZoneId.systemDefault())
                    .format(it)
            }
    } catch (_: Exception) {
        ""
    }
}

/**
 * Locale.ROOT keeps the result independent of the device locale, so 'i' becomes 'I' even under a
 * Turkish locale.
 */
fun String.capitalizeFirst(): String =
    replaceFirstChar { if (it.isLowerCase()) it.uppercase(Locale.ROOT) else it.toString() }

/**
 * This uses form encoding, so a space becomes '+' and not "%20".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/** Appends a space unless the string already ends with one. */
fun String.ensureTrailingSpace(): String = if (endsWith(' ')) this else "$this "

/**
 * Strips all non-digit characters from the string.
 * Returns an empty string when called on null.
 */
fun String?.digitsOnly(): String = this?.filter { it.isDigit() } ?: ""

/**
 * Formats a phone number string in international format, using "US" as the default region.
 * Returns the original string if it cannot be parsed.
 */
fun String.formatPhoneInternational(): String {
    val phoneUtil = PhoneNumberUtil.getInstance()
    return try {
        // With default region US, numbers without a leading '+' are read as US numbers.
        val phoneNumber = phoneUtil.parse(this, "US")
        phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } catch (e: Exception) {
        // Unparseable input is logged and then returned unchanged.
        e.printStackTrace()
        this
    }
}

/**
 * Returns this string if it is non-null and non-blank; otherwise returns the result of [defaultValue].
 */
inline fun String?.ifBlankOrElse(defaultValue: () -> String): String =
    if (isNullOrBlank()) defaultValue() else this

/**
 * Replaces every character of this string with a bullet (•).
 *
 * @return a string of identical length consisting only of bullets
 */
fun String.maskAsBullets(): String = "\u2022".repeat(length)

/**
 * Returns a copy of the map where sensitive values
 * (image_url, guid, provider_token) are replaced with "****".
 */
fun Map<String, String>.maskSensitiveParams(): Map<String, String> = mapValues { (key, value) ->
    when (key) {
        "image_url", "guid", "provider_token" -> "****"
        else -> value
    }
}

/**
 * Truncates a string in the middle, keeping [prefix] characters from the start and
 * [suffix] characters from the end, joining them with an ellipsis character (U+2026).
 *
 * Example: `"A1B2C3D4E5F6".ellipsizeMiddle(prefix = 5, suffix = 3)` → `"A1B2C…5F6"`
 *
 * If the string is short enough to fit entirely (length <= prefix + suffix + 1), it is returned unchanged.
 */
fun String.ellipsizeMiddle(prefix: Int, suffix: Int): String =
    if (length <= prefix + suffix + 1) {
        // The +1 counts the ellipsis, since cutting a string of that length would not shorten it.
        this
    } else {
        // For example, "ABCDEFGH" with prefix 3 and suffix 3 has length 8 > 7 and gives "ABC…FGH".
        take(prefix) + "\u2026" + takeLast(suffix)
    }

/** The functions above as static calls, for the callers that name StringUtils. */
object StringUtils {
    @JvmStatic fun normalizeMacAddress(value: String): String = value.normalizeMacAddress()
    @JvmStatic fun formatInstantDate(value: String?): String = value.formatInstantDate()
    @JvmStatic fun capitalizeFirst(value: String): String = value.capitalizeFirst()
    @JvmStatic fun digitsOnly(value: String?): String = value.digitsOnly()
    @JvmStatic fun maskAsBullets(value: String): String = value.maskAsBullets()
    @JvmStatic fun maskSensitiveParams(params: Map<String, String>): Map<String, String> = params.maskSensitiveParams()
    @JvmStatic fun ellipsizeMiddle(value: String, prefix: Int, suffix: Int): String = value.ellipsizeMiddle(prefix, suffix)
}
