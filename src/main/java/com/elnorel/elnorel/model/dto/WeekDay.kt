/*
 * Maps days of the week to their JSON codes and their localized short labels. The Json annotations
 * drive Moshi serialization, while value holds the same code for other use. getShortName picks a
 * string resource per day, and displayList joins those labels. getFullDayList gives a Monday-first
 * order that differs from the Sunday-first ordinals.
 */
package com.elnorel.elnorel.model.dto

import android.content.Context
import com.elnorel.elnorel.R
import com.squareup.moshi.Json

/**
 * Each value matches its Json code, so keep both in step when editing.
 */
enum class WeekDay(val value: String) {
    @[Json(name = "sun")]
    SUNDAY("sun"),

    @[Json(name = "mon")]
    MONDAY("mon"),

    @[Json(name = "tue")]
    TUESDAY("tue"),

    @[Json(name = "wed")]
    WEDNESDAY("wed"),

    @[Json(name = "thu")]
    THURSDAY("thu"),

    @[Json(name = "fri")]
    FRIDAY("fri"),

    @[Json(name = "sat")]
    SATURDAY("sat");

    fun getShortName(context: Context): String {
        return when (this) {
            SUNDAY -> context.getString(R.string.qr_keys_sunday_mid)
            MONDAY -> context.getString(R.string.qr_keys_monday_mid)
            TUESDAY -> context.getString(R.string.qr_keys_tuesday_mid)
            WEDNESDAY -> context.getString(R.string.qr_keys_wednesday_mid)
            THURSDAY -> context.getString(R.string.qr_keys_thursday_mid)
            FRIDAY -> context.getString(R.string.qr_keys_friday_mid)
            SATURDAY -> context.getString(R.string.qr_keys_saturday_mid)
        }
    }

    companion object {
        fun displayList(context: Context, list: List<WeekDay>): String {
            val sb = StringBuffer()
            // Sorting by ordinal puts Sunday first whatever the input order, so [MONDAY, SUNDAY]
            // prints Sunday's label, then a space, then Monday's. Duplicates are kept.
            for (day in list.sortedBy { it.ordinal }) {
                if (sb.isNotEmpty()) {
                    sb.append(" ")
                }
                sb.append(day.getShortName(context))
            }
            // An empty list produces no text, so the never-shown label is returned instead of an
            // empty string.
            return sb.toString().ifEmpty { context.getString(R.string.qr_keys_never_shown) }
        }

        fun getFullDayList(): List<WeekDay> {
            // This list starts on Monday, unlike the enum ordinals, and each call builds a new
            // list.
            return mutableListOf(
                MONDAY,
                TUESDAY,
                WEDNESDAY,
                THURSDAY,
                FRIDAY,
                SATURDAY,
                SUNDAY,
            )
        }
    }
}
