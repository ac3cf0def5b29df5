package com.sollavia.sdk.core.local.logsdb.dao

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The text form of the date columns: SQLite's CURRENT_TIMESTAMP form, in UTC, so that rows that
 * took the column default read back like written ones.
 */
internal object LogDates {
    private fun formatter() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    fun format(date: Date): String = formatter().format(date)

    @Throws(ParseException::class)
    fun parse(text: String?): Date =
        formatter().parse(text ?: throw ParseException("No date", 0)) ?: throw ParseException(text, 0)
}
