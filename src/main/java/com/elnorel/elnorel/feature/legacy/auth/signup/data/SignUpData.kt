/*
 * Holds a registration status as a single mutable string field.
 */
package com.elnorel.elnorel.feature.legacy.auth.signup.data

data class SignUpData(
    var registration_status: String,
)
