/*
 * Pairs each weekday with two string resource ids, a full name and an abbreviation, for display.
 */
package com.elnorel.elnorel.model.domain

import androidx.annotation.StringRes
import com.elnorel.elnorel.R

enum class DayOfTheWeek(@get:StringRes val value: Int, @get:StringRes val abbreviation: Int) {
    MONDAY(R.string.monday, R.string.monday_abbreviation),
    TUESDAY(R.string.tuesday, R.string.tuesday_abbreviation),
    WEDNESDAY(R.string.wednesday, R.string.wednesday_abbreviation),
    THURSDAY(R.string.thursday, R.string.thursday_abbreviation),
    FRIDAY(R.string.friday, R.string.friday_abbreviation),
    SATURDAY(R.string.saturday, R.string.saturday_abbreviation),
    SUNDAY(R.string.sunday, R.string.sunday_abbreviation)
}
