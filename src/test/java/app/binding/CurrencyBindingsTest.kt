/*
 * Checks how the currency binding adapters fill a TextView from an amount in cents: a plain price,
 * a refund with a leading minus, and a rate followed by its period or the word fee. The US locale
 * is set before each test and restored after it, so the dollar sign and decimal point stay fixed.
 */
package app.binding

import android.app.Application
import android.widget.TextView
import app.binding.adapters.CurrencyBindings
import com.elnorel.elnorel.model.domain.BmxAmenitySpace
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CurrencyBindingsTest {

    private val saved = Locale.getDefault()
    /**
     * A getter, so each use makes a new TextView and no text from one check carries into the next.
     */
    private val view get() = TextView(RuntimeEnvironment.getApplication())

    @Before fun usLocale() = Locale.setDefault(Locale.US)
    @After fun restore() = Locale.setDefault(saved)

    @Test
    fun centsShowAsCurrencyAndRefundsWithTheMinusBeforeTheSymbol() {
        // 1999 cents divided by 100 with two decimals shows as $19.99.
        val price = view.also { CurrencyBindings.setCurrencyText(it, 1999) }
        assertEquals("$19.99", price.text.toString())
        // The adapter takes a positive amount and adds the minus itself, putting it before the
        // symbol: 1250 gives -$12.50, not $-12.50.
        val refund = view.also { CurrencyBindings.setNegativeCurrencyText(it, 1250) }
        assertEquals("-$12.50", refund.text.toString())
    }

    @Test
    fun rateNamesItsPeriodUnlessTheFeeIsOverridden() {
        val hourly = view.also { CurrencyBindings.setCurrencyTextWithRate(it, 2500, BmxAmenitySpace.RateType.PER_HOUR, false) }
        assertEquals("$25.00 / hour", hourly.text.toString())
        val daily = view.also { CurrencyBindings.setCurrencyTextWithRate(it, 2500, BmxAmenitySpace.RateType.PER_DAY, false) }
        assertEquals("$25.00 / day", daily.text.toString())
        // With the override flag true, fee takes the place of the hourly period.
        val overridden = view.also { CurrencyBindings.setCurrencyTextWithRate(it, 2500, BmxAmenitySpace.RateType.PER_HOUR, true) }
        assertEquals("$25.00 fee", overridden.text.toString())
    }
}
