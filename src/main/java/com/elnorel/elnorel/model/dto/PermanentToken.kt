package com.elnorel.elnorel.model.dto

/** The exchange of an OAuth access token for the app's permanent token at the denizen login. */
object PermanentToken {
    data class Request(
        val authorizationCode: String,
        val mobileDeviceInfo: MobileDeviceInfo? = null,
    ) {
        /** The device that the token is for, and its push token. */
        data class MobileDeviceInfo(
            val token: String?,
            val deviceId: String?,
            val appVersion: String,
            val OS: String,
            val languages: List<String>,
        )
    }

    data class Response(val token: String)
}
