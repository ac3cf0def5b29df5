package formatting

import java.util.Calendar

/** Turns a calendar moment into the text that a screen shows. */
interface CalendarFormatter {
    fun format(calendar: Calendar): String
}
