/*
 * Token response from a refresh call. isExpired logs both timestamps, then checks expires_in
 * against the current clock.
 */
package com.elnorel.elnorel.model.dto

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import logging3.AppLogger

data class OAuthResult(
    val access_token: String,
    val token_type: String,
    val expires_in: Long,
    val refresh_token: String,
    val created_at: Long,
    val idToken: String = ""
) {
    /**
     * Treats the value as epoch milliseconds and logs it as month-day-year with 24-hour time,
     * formatted with the default locale.
     */
    private fun logDateAndTime(expirationTime: Long, description: String) {
        val dateFormat: DateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault())
        val date = Date(expirationTime)
        val formattedDate = dateFormat.format(date)
        AppLogger.getLogger().logInfo("OAuthResult", "Token $description at: $formattedDate")
    }


    fun isExpired(): Boolean {
        logDateAndTime(created_at, "created")
        logDateAndTime(expires_in, "expires")
        // expires_in is compared as an absolute epoch-millisecond instant, not as a duration added
        // to created_at.
        return System.currentTimeMillis() > expires_in
    }


}
