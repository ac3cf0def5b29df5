package com.elnorel.elnorel.legacy.preferences.changephone.number.data

import androidx.annotation.Keep
import jk.b_2

@Keep
class ChangePhoneNumberData(
    @b_2(name = "phone_number")
    var phoneNumber: String? = null
)
