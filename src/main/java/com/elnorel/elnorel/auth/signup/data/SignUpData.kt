/*
 * Body of the status response, holding only the registration status string.
 */
package com.elnorel.elnorel.auth.signup.data

data class SignUpData(
	var registration_status: String
)
