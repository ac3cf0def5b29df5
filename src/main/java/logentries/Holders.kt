package logentries

import analytics.pairs.GlobalIndex
import java.util.Date

/** When an event log entry happened. */
interface DateHolder {
    val date: Date
}

/** An event log entry's index in the lock's log. */
interface IndexHolder {
    val index: GlobalIndex
}
