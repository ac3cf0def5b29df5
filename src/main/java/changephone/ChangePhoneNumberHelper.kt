package changephone

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.legacy.Resource
import java.io.IOException

class ChangePhoneNumberHelper {

    /**
     * The two-letter codes are matched against the device locale by findDefaultCountry. Without an
     * application instance, only a hard-coded US entry is returned.
     */
    fun getCountries(): ArrayList<CountryPhoneData> {
        val context: Context? = ElnoRelApplication.getInstance()
        return context?.let {
            arrayListOf(
                    CountryPhoneData(it.getString(R.string.change_phone_number_us), it.getString(R.string.change_phone_number_us_prefix), "US"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_australia), it.getString(R.string.change_phone_number_australia_prefix), "AU"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_bahamas), it.getString(R.string.change_phone_number_bahamas_prefix), "BS"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_canada), it.getString(R.string.change_phone_number_canada_prefix), "CA"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_chile), it.getString(R.string.change_phone_number_chile_prefix), "CL"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_colombia), it.getString(R.string.change_phone_number_colombia_prefix), "CO"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_croatia), it.getString(R.string.change_phone_number_croatia_prefix), "HR"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_finland), it.getString(R.string.change_phone_number_finland_prefix), "FI"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_germany), it.getString(R.string.change_phone_number_germany_prefix), "DE"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_ireland), it.getString(R.string.change_phone_number_ireland_prefix), "IE"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_mx), it.getString(R.string.change_phone_number_mx_prefix), "MX"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_netherlands), it.getString(R.string.change_phone_number_netherlands_prefix), "NL"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_pe), it.getString(R.string.change_phone_number_pe_prefix), "PE"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_portugal), it.getString(R.string.change_phone_number_portugal_prefix), "PT"),
                    CountryPhoneData(it.getString(R.string.change_phone_number_uk), it.getString(R.string.change_phone_number_uk_prefix), "GB")
            )
        } ?: arrayListOf(CountryPhoneData("United States", "+1", "US"))
    }

    /**
     * The server is expecting the phone number format to be a string of `"+CCXXXXXXXXXX"`,
     * where `CC` is the country code, and `XXXXXXXXXX` is the phone number.
     * Neither spaces nor any other non-digit characters are to be included in the string.
     */
    private val String.serverPhoneNumberFormat: String
        get() {
            // For example, " +1 (555) 010-0199 " becomes "+15550100199". isDigit also keeps
            // non-ASCII Unicode digits unchanged.
            val phoneNumber = trim().filter { it.isDigit() }
            return if (phoneNumber.isEmpty()) "" else "+$phoneNumber"
        }

    /**
     * @param number This should be the directly user input, from here we can format it for the server
     */
    @Throws(IOException::class)
    fun submitPhoneNumber(number: String, liveData: MutableLiveData<Resource<Boolean>>) {
        // Input with no digits becomes an empty string, so the empty check in changePhoneNumber
        // fires on this path.
        val phoneNumber = number.serverPhoneNumberFormat
        val changePhoneNumberApi = ChangePhoneNumberApi()
        changePhoneNumberApi.changePhoneNumber(phoneNumber, liveData)
    }
}
