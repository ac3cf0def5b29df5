package changephone

import java.util.Locale

/**
 * @return Returns the matching [CountryPhoneData] based on the phone's [Locale] country.
 * If no match is found then it will fallback to a default of the US.
 */
fun List<CountryPhoneData>.findDefaultCountry(): CountryPhoneData? {
    // Locale country can be empty, so nothing matches and US is used. The result is null only if
    // no entry has "US".
    val deviceLocaleCountryCode = Locale.getDefault().country
    return firstOrNull { it.countryCode == deviceLocaleCountryCode } ?: firstOrNull {
        it.countryCode == "US"
    }
}
