package com.elnorel.elnorel.feature.legacy.preferences.changephone.number.data

import androidx.annotation.Keep
import jk.b_2

@Keep
class ChangePhoneNumberData(
    /**
     * The phone number to change to
     */
    @field:b_2(name = "phone_number")
    var phoneNumber: String? = null,
)
