/*
 * Retrofit interface that uploads one image as a multipart part and returns the parsed upload
 * response; an HTTP error throws.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.ImageUpload
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ImageApi {
    @Multipart
    @POST("/denizen/v1/upload/image")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
    ): ImageUpload.Response
}
