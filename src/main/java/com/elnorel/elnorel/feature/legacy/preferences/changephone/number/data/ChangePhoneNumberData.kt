package com.elnorel.elnorel.feature.legacy.preferences.changephone.number.data

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class ChangePhoneNumberData(
    /**
     * The phone number to change to
     */
    @field:Json(name = "phone_number")
    var phoneNumber: String? = null,
)
