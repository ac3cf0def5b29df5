/*
 * A closed set of three steps. Only VerifyPhoneNumber carries data, and two of them are equal when
 * their phone numbers are equal.
 */
package com.elnorel.elnorel.feature.account

sealed class PhoneVerificationStep {
    object EnterPhoneNumberStep : PhoneVerificationStep()
    data class VerifyPhoneNumber(val phoneNumber: String) : PhoneVerificationStep()
    object ResendCodeStep : PhoneVerificationStep()
}
