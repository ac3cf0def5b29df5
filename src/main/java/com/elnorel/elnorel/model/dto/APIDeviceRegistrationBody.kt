/*
 * Builds the device-registration payload with defaults: the description comes from the running
 * Android release and the locale list holds the default locale's language tag.
 */
package com.elnorel.elnorel.model.dto

import android.os.Build

import java.util.Locale

class APIDeviceRegistrationBody(
        val client: String = "android",
        val description: String = "android ${Build.VERSION.RELEASE}",
        val client_version: String = "1.62.0",
        val development: Boolean = false,
        var token: String = "",
        var locales: List<String> = listOf(Locale.getDefault().toLanguageTag())
)
