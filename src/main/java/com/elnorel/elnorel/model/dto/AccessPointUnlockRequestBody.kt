/*
 * Holds an unlock request for one access point and tenant; source defaults to mobile_app.
 */
package com.elnorel.elnorel.model.dto

data class AccessPointUnlockRequestBody(
    val accessPointId: String,
    val tenantId: String,
    val source: String = "mobile_app"
)
