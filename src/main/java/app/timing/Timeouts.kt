package app.timing

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object Timeouts {
    // A fixed 400 millisecond timeout, set once when the class loads.
    val timeout: Duration = 400.toDuration(DurationUnit.MILLISECONDS)
}
