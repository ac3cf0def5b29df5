/*
 * Holds the registration status parsed from the sign-up API response.
 */
package com.elnorel.elnorel.legacy.auth.signup.data

data class SignUpData(var registration_status: String)
