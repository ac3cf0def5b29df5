/*
 * Turns typed phone text into E.164 form. The result is a pair: a success flag, and either the
 * formatted number or a message. normalizePhoneNumber tries up to four parses in order and keeps
 * the first valid one: as US, as the network country reported by telephony, then with a leading
 * plus as US, then with a plus under the network country.
 */
package app.support

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberParser {
    /**
     * Any exception is turned into (false, "Error ..."), whether from parsing or from a null
     * context. For example, digits that include their country calling code but lack the plus fail
     * as US and as the network country, then pass at the plus step.
     */
    fun normalizePhoneNumber(test: String, context: Context?): Pair<Boolean, String> {
        return try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val numberProto = phoneUtil.parse(test, "US")
            return if (phoneUtil.isValidNumber(numberProto)) {
                Pair(true, phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164))
            } else {
                // Retry with the country of the device's network
                val phoneManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val phoneCountryCode = phoneManager.networkCountryIso.uppercase()
                // An empty network country skips this step instead of parsing with an empty
                // region.
                val countryProto = if (phoneCountryCode.isNotEmpty()) phoneUtil.parse(test, phoneCountryCode) else null

                if (countryProto != null && phoneUtil.isValidNumber(countryProto)){
                    Pair(true, phoneUtil.format(countryProto, PhoneNumberUtil.PhoneNumberFormat.E164))
                } else {
                    // With a leading plus, the number's own digits supply the country code, so the
                    // region argument is only a default.
                    val onlyDigitsUSCountryPrefix = phoneUtil.parse("+$test","US")
                    if (phoneUtil.isValidNumber(onlyDigitsUSCountryPrefix)) {
                        Pair(true, phoneUtil.format(onlyDigitsUSCountryPrefix, PhoneNumberUtil.PhoneNumberFormat.E164))
                    } else {
                        val onlyDigitsDeviceCountryPrefix = phoneUtil.parse("+$test",phoneCountryCode)
                        if (phoneUtil.isValidNumber(onlyDigitsDeviceCountryPrefix)) {
                            Pair(true, phoneUtil.format(onlyDigitsDeviceCountryPrefix, PhoneNumberUtil.PhoneNumberFormat.E164))
                        } else {
                            Pair(false, "Can't get phone number from $test")
                        }

                    }
                }
            }
        } catch (e: Exception) {
            return Pair(false, "Error ${e.message}")
        }
    }
}
