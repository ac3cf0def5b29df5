/*
 * Formats a list of weekdays as short labels and collapses runs of three or more consecutive days
 * into one range. Days are sorted Monday first and walked in that order, and a visited array makes
 * sure each day is printed once.
 */
package analytics.events

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.model.domain.DayOfTheWeek

@Composable
fun List<DayOfTheWeek>.asAbbreviatedList(): String {
    // Empty input gives an empty string.
    if (isEmpty()) return ""
    // All seven distinct days give the fixed Daily label; a list with duplicates has a different
    // size and falls through.
    if (size == DayOfTheWeek.entries.size && containsAll(DayOfTheWeek.entries)) return "Daily (${stringResource(DayOfTheWeek.MONDAY.abbreviation)} - ${stringResource(DayOfTheWeek.SUNDAY.abbreviation)})"

    val availableDays = this.toSet()
    val sortedDays = this.sortedBy { it.mondayFirstIndex() }

    // With duplicate days the later index wins.
    val dayToIndex = sortedDays.mapIndexed { index, day -> day to index }.toMap()
    val dayToText = sortedDays.associateWith { stringResource(it.abbreviation) }

    val result = mutableListOf<String>()
    val visited = BooleanArray(sortedDays.size)

    for (i in sortedDays.indices) {
        if (visited[i]) continue

        val group = mutableListOf<Int>()
        var current = sortedDays[i]
        var idx = i

        // Trace consecutive days only if they exist in the availableDays
        while (true) {
            group.add(idx)
            // Steps to the day after current by its Monday-first position; the modulo sends
            // Sunday's successor to position 0.
            val next = DayOfTheWeek.entries[(current.mondayFirstIndex() + 1) % 7]
            val nextIdx = dayToIndex[next]
            // The walk stops at a missing or already visited day, so no day is counted in two
            // runs.
            if (!availableDays.contains(next) || nextIdx == null || visited[nextIdx]) break
            current = next
            idx = nextIdx
        }

        // Runs of three or more become one range and are all marked visited; shorter runs print
        // only their starting day. For example, Monday, Tuesday and Thursday give three labels,
        // while Monday to Wednesday gives one range.
        if (group.size >= 3) {
            val startDay = sortedDays[group.first()]
            val endDay = sortedDays[group.last()]
            val startText = dayToText[startDay]
            val endText = dayToText[endDay]
            result.add("$startText - $endText")
            group.forEach { visited[it] = true }
        } else {
            val day = sortedDays[i]
            val text = dayToText[day]!!
            result.add(text)
            // Only this day is marked, so the next day of a short run gets its own pass.
            visited[i] = true
        }
    }

    return result.joinToString(", ")
}
// 0 for Monday
private fun DayOfTheWeek.mondayFirstIndex(): Int {
    return when (this) {
        DayOfTheWeek.MONDAY -> 0
        DayOfTheWeek.TUESDAY -> 1
        DayOfTheWeek.WEDNESDAY -> 2
        DayOfTheWeek.THURSDAY -> 3
        DayOfTheWeek.FRIDAY -> 4
        DayOfTheWeek.SATURDAY -> 5
        DayOfTheWeek.SUNDAY -> 6
    }
}
