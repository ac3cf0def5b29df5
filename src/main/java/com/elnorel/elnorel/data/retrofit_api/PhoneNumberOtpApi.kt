/*
 * Retrofit interface that PUTs the one-time code for a phone number change to the route
 * PhoneNumberChangesApi POSTs to.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.feature.legacy.preferences.changephone.otp.data.ChangePhoneOtpData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface PhoneNumberOtpApi {
    @PUT("users/phone_number_authorization")
    fun sendOtp(@Body body: ChangePhoneOtpData): Call<Void?>
}
