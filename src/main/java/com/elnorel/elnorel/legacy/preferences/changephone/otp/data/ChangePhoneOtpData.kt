package com.elnorel.elnorel.legacy.preferences.changephone.otp.data

import androidx.annotation.Keep
import jk.b_2

@Keep
data class ChangePhoneOtpData(@b_2(name = "otp") var otp: String? = null)
