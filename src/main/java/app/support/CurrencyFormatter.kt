package app.support

import java.text.NumberFormat
import java.util.Locale

/**
 * Formats an amount in cents using US locale currency formatting.
 * @param cents The amount in cents (e.g., 1050 for $10.50)
 * @return Formatted currency string (e.g., "$10.50")
 */
object CurrencyFormatter {
fun formatCents(cents: Long): String {
    // Fixed US locale gives dollars whatever the device locale; going through Double loses
    // precision only for very large amounts.
    val number = cents / 100.0
    return NumberFormat.getCurrencyInstance(Locale.US).format(number)
}
}
