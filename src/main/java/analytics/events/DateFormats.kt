package analytics.events

import java.text.DateFormat
import java.util.Date

/** The date and time as the device's locale writes them, e.g. "Mar 1, 2024, 9:30 AM". */
fun Date.format(): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(this)
