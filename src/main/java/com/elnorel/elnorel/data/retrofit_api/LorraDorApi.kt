/*
 * Retrofit interface for a unit's PIN in four-digit and six-digit forms: checking that a candidate
 * is unique, getting a server-suggested PIN, saving it, and combining PINs. The validation calls
 * send the PIN as a form field named code. The save and combine calls send multipart fields built
 * from a map whose keys name the parts. All of them return Call objects for the caller to execute.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.GeneratedPinResponse
import com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data.UniquePinResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path

interface LorraDorApi {
    @FormUrlEncoded
    @POST("units/{unitID}/pin/validate")
    fun isFourDigitPinUnique(@Path("unitID") unitID: String,
                             @Field("code") pin: String): Call<UniquePinResponse?>

    /**
     * The four-digit PIN is saved by PATCHing the unit itself, with multipart fields taken from
     * map.
     */
    @Multipart
    @PATCH("units/{unitID}")
    fun saveFourDigitPin(
        @Path("unitID") unitID: String,
        @PartMap map: Map<String, @JvmSuppressWildcards RequestBody?>
    ): Call<Void?>

    /**
     * The four-digit suggestion differs from the six-digit one only by the legacy=true query.
     */
    @GET("/mobile/v3/units/{unitId}/pin/suggestion?legacy=true")
    fun requestFourDigitRandomPin(@Path("unitId") unitId: String?): Call<GeneratedPinResponse?>?

    @GET("/mobile/v3/units/{unitId}/pin/suggestion")
    fun requestSixDigitRandomPin(@Path("unitId") unitId: String?): Call<GeneratedPinResponse?>?

    @FormUrlEncoded
    @POST("units/{unitID}/pin/validate/unique")
    fun isSixDigitPinUnique(@Path("unitID") unitID: String,
                            @Field("code") pin: String): Call<UniquePinResponse?>

    /**
     * Takes no unit id and PUTs to a root route, so only the map fields identify what is saved.
     */
    @Multipart
    @PUT("/v3/pins/")
    fun saveSixDigitPin(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody?>): Call<Void?>

    /**
     * Posts the map fields to the combine route, which is separate from both save routes.
     */
    @Multipart
    @POST("/v3/pins/combine")
    fun combinePin(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody?>): Call<Void?>?
}
