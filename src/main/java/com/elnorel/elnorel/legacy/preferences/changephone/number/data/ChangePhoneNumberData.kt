/*
 * Carries a nullable phone number, which Moshi maps to the JSON key phone_number.
 */
package com.elnorel.elnorel.legacy.preferences.changephone.number.data

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class ChangePhoneNumberData(
    @Json(name = "phone_number")
    var phoneNumber: String? = null
)
