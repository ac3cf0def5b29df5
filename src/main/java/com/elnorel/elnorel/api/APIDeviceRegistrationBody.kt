/*
 * Device registration payload whose defaults come from the device: the OS release in description
 * and the default locale's language tag; token stays empty until assigned.
 */
package com.elnorel.elnorel.api

import android.os.Build
import java.util.Locale

class APIDeviceRegistrationBody(
    val client: String = "android",
    val description: String = "android " + Build.VERSION.RELEASE,
    val client_version: String = "1.45.1",
    val development: Boolean = false,
    var token: String = "",
    var locales: List<String> = listOf(Locale.getDefault().toLanguageTag())
)
