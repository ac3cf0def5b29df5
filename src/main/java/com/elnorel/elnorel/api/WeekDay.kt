/*
 * Maps week days to their three-letter JSON codes and to localized short labels, and joins a
 * chosen set of days into one display line. Declaration order puts Sunday first, which displayList
 * sorts by.
 */
package com.elnorel.elnorel.api

import android.content.Context
import com.elnorel.elnorel.R
import com.squareup.moshi.Json

enum class WeekDay(val value: String) {
    @Json(name = "sun")
    SUNDAY("sun"),
    @Json(name = "mon")
    MONDAY("mon"),
    @Json(name = "tue")
    TUESDAY("tue"),
    @Json(name = "wed")
    WEDNESDAY("wed"),
    @Json(name = "thu")
    THURSDAY("thu"),
    @Json(name = "fri")
    FRIDAY("fri"),
    @Json(name = "sat")
    SATURDAY("sat");

    fun getShortName(context: Context) =
        when(this) {
            SUNDAY ->  context.getString(R.string.qr_keys_sunday_mid)
            MONDAY -> context.getString(R.string.qr_keys_monday_mid)
            TUESDAY -> context.getString(R.string.qr_keys_tuesday_mid)
            WEDNESDAY -> context.getString(R.string.qr_keys_wednesday_mid)
            THURSDAY -> context.getString(R.string.qr_keys_thursday_mid)
            FRIDAY -> context.getString(R.string.qr_keys_friday_mid)
            SATURDAY -> context.getString(R.string.qr_keys_saturday_mid)
        }

    companion object {
        /**
         * Monday-first order, unlike the enum's Sunday-first ordinal order.
         */
        fun getFullDayList() = listOf(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY)
        fun displayList(context: Context, list: List<WeekDay>): String {
            val sb = StringBuffer()
            // Sorts a copy by ordinal, so [MONDAY, SUNDAY] prints Sunday's label and then
            // Monday's, whatever the input order.
            list.sortedBy { it.ordinal }
                .forEach {
                    // Puts one space before every label except the first.
                    sb.isNotEmpty().apply {
                        if (this) {
                            sb.append(" ")
                        }
                    }
                    sb.append(it.getShortName(context))
                }
            // An empty list gives the never-shown text instead of an empty string.
            return if (list.isEmpty() || sb.isEmpty()) {
                context.getString(R.string.qr_keys_never_shown);
            } else {
                sb.toString()
            }
        }
    }
}
