/*
 * Carries a nullable one-time code, which Moshi maps to the JSON key otp.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.otp.data

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ChangePhoneOtpData(@Json(name = "otp") var otp: String? = null)
