/*
 * Holds an OTP code, which Moshi reads and writes under the JSON key "otp".
 */
package com.elnorel.elnorel.feature.legacy.preferences.changephone.otp.data

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ChangePhoneOtpData(
    @field:Json(name = "otp")
    var otp: String? = null,
)
