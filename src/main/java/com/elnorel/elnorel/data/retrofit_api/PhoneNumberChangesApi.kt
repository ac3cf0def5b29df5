/*
 * Retrofit interface that POSTs a phone number change request; PhoneNumberOtpApi PUTs the code to
 * the same route.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.feature.legacy.preferences.changephone.number.data.ChangePhoneNumberData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PhoneNumberChangesApi {
    @POST("users/phone_number_authorization")
    fun requestPhoneNumberChanges(@Body body: ChangePhoneNumberData?): Call<Void?>
}
