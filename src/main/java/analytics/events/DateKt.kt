/*
 * Positive when this date precedes startOfToday's instant, negative when after.
 */
package analytics.events

import java.util.Calendar
import java.util.Date

fun Date.compareToToday(): Int {
    return Calendar.getInstance().startOfToday().time.compareTo(this)
}
