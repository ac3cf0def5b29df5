/*
 * Pairs a support message with its date and exposes that date as formatted text.
 */
package support

import java.util.Date

import analytics.events.format

data class SupportRequest(
    val message: String,
    val date: Date,
) {
    val formattedDate: String
        get() = date.format()
}
