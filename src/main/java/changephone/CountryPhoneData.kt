/*
 * Holds a country's display name, dialing prefix and country code, all nullable.
 */
package changephone

data class CountryPhoneData(val name: String?, val prefix: String?, val countryCode: String?)
