/*
 * Data-binding adapters that turn an amount in cents into locale-formatted currency text on a
 * TextView. Each adapter builds a new currency NumberFormat for the device's default locale and
 * divides the cents by 100.0 before formatting. The rate variant places that amount inside a
 * string resource, and the negative variant flips the sign and controls how the minus is drawn.
 */
package app.binding.adapters

import android.icu.text.DecimalFormat
import android.icu.text.NumberFormat
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import java.util.Locale

object CurrencyBindings {

    /**
     * Formats a monetary value number into the default currency symbol format
     * @param cents currency amount in cents
     */
    @JvmStatic
    @BindingAdapter("currencyText")
    fun setCurrencyText(view: TextView, cents: Long) {
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
        view.text = currencyFormat.format(cents / 100.0)
    }

    @JvmStatic
    @BindingAdapter("currencyTextWithRate", "rateType", "isFeeOverride")
    fun setCurrencyTextWithRate(view: TextView, cents: Long, rateType: BmxAmenitySpace.RateType, isFeeOverride: Boolean) {
        // The fee-override flag takes precedence, so the rate type is only consulted when it is
        // false.
        val rateRes: Int = when {
            isFeeOverride -> R.string.amenity_page_cost_fee_override
            else -> when (rateType) {
                BmxAmenitySpace.RateType.PER_HOUR -> R.string.amenity_page_cost_per_hour
                BmxAmenitySpace.RateType.PER_DAY -> R.string.amenity_page_cost_per_day
            }
        }

        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
        val formattedText = view.resources.getString(rateRes, currencyFormat.format(cents / 100.0))

        view.text = formattedText
    }

    @JvmStatic
    @BindingAdapter("negativeCurrencyText")
    fun setNegativeCurrencyText(view: TextView, cents: Long) {
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()) as DecimalFormat
        val symbol = currencyFormat.currency.symbol
        // Overrides the locale's own negative pattern so the result is always a minus directly
        // before the symbol, with nothing trailing.
        currencyFormat.negativePrefix = "-$symbol"
        currencyFormat.negativeSuffix = ""
        // The sign is flipped, so 1250 cents becomes -12.5 and shows as -$12.50 in a US locale,
        // while a negative input shows as positive.
        view.text = currencyFormat.format(cents * -1 / 100.0)
    }

}
