/*
 * Retrofit interface with four GET calls, each taking a full URL and returning the parsed body
 * directly, so a non-2xx reply throws HttpException instead of returning a Response.
 */
package com.elnorel.elnorel.data.retrofit_api

import com.elnorel.elnorel.model.dto.CameraAccessResponse
import com.elnorel.elnorel.model.dto.CamerasResponse
import com.elnorel.elnorel.model.dto.RecordingSequence
import com.elnorel.elnorel.model.dto.SingleUrlResponse
import retrofit2.http.GET
import retrofit2.http.Url

interface CameraApi {
    @GET
    suspend fun getCameras(
        @Url fullUrl: String
    ): CamerasResponse

    @GET
    suspend fun getCameraAccess(
        @Url fullUrl: String
    ): CameraAccessResponse

    @GET
    suspend fun getRecordingSequence(
        @Url fullUrl: String
    ): RecordingSequence

    @GET
    suspend fun getRecordingUrl(
        @Url fullUrl: String
    ): SingleUrlResponse
}
