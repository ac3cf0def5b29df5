/*
 * Loads a building's cameras page by page, serving a cached first page before the network result
 * and keeping every camera seen so far in one in-memory list. Each page fetched from the network
 * gets a live embed URL and session cookie header on every camera, is merged into that list and,
 * when it is an unfiltered first page, replaces the on-disk cache. A 403 on a page fetch clears
 * both caches and publishes the building id on events. Other failures fall back to the cached
 * first page or propagate. Separate calls check access and fetch recording sequences and recording
 * URLs.
 */
package com.elnorel.elnorel.data.repository

import com.elnorel.elnorel.data.retrofit_api.CameraApi
import com.elnorel.elnorel.model.dto.Camera
import com.elnorel.elnorel.model.dto.CamerasResponse
import com.elnorel.elnorel.model.dto.RecordingSequence
import com.elnorel.elnorel.utils.CameraCacheManager
import app.camera.CameraApiUrls
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import logging3.AppLogger
import retrofit2.HttpException

class CameraRepository(
    private val cameraApiService: CameraApi,
    private val environmentProvider: CameraApiUrls,
    private val cacheManager: CameraCacheManager
) {
    /**
     * Every camera merged from cache or network during this instance's life, de-duplicated by id;
     * getCameraById reads it, and the error path uses its emptiness to decide whether a fallback
     * is possible.
     */
    private val _cameraState = MutableStateFlow<List<Camera>>(emptyList())

    /**
     * With no replay, an id emitted while nobody collects is lost; the one-slot buffer lets
     * tryEmit hand over an id while a collector is still busy, and a further id is dropped while
     * that slot is full.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** Emits a buildingId whenever we detect that camera access was revoked for that building. */
    val events: SharedFlow<String> = _events.asSharedFlow()

    companion object

    // Helper function to build recording URL
    private fun buildUrl(buildingId: String, cameraId: String, encodedTimestamp: String): String {
        return environmentProvider.recordingFileUrl(buildingId, cameraId, encodedTimestamp)
    }

    private fun buildEncodedUrl(buildingId: String, cameraId: String, encodedTimestamp: String?): String {
        // The timestamp is percent-encoded here before sequenceUrl receives it.
        val encodedEncodedTimestamp = URLEncoder.encode(encodedTimestamp, "UTF-8")
        return environmentProvider.sequenceUrl(buildingId, cameraId, encodedEncodedTimestamp)
    }

    /** The cached cameras whose name holds [query], or all of them when there is no query. */
    private fun CamerasResponse.matching(query: String?): CamerasResponse {
        if (query.isNullOrEmpty()) return this
        // Cameras with a null name never match a non-empty query.
        val filteredCameras = data.filter { camera -> camera.name?.contains(query, ignoreCase = true) ?: false }
        // The filtered result is one page drawn from the cached first page, so totals are
        // recomputed: 15 cached cameras with 3 matches gives totalItems 3 and totalPages 1.
        return copy(data = filteredCameras, totalItems = filteredCameras.size, totalPages = 1)
    }

    private fun mergeCameras(newCameras: List<Camera>) {
        // distinctBy keeps the first occurrence, so a camera already in state wins over a newer
        // copy with the same id; state [A, B] merged with [B', C] becomes [A, B, C].
        _cameraState.update { current ->
            (current + newCameras).distinctBy { it.id }
        }
    }

    suspend fun canViewCameras(buildingId: String): Boolean {
        val url = environmentProvider.cameraAccessUrl(buildingId)
        return cameraApiService.getCameraAccess(url).canViewCameras
    }

    suspend fun clearCache(buildingId: String) {
        // Emptying the in-memory list also stops the network-error fallback in fetchCamerasPage
        // until cameras are merged again.
        _cameraState.value = emptyList()
        cacheManager.clearCache(buildingId)
    }

    fun fetchCamerasPage(
        buildingId: String,
        page: Int,
        pageLimit: Int = 15,
        query: String?
    ): Flow<CamerasResult> {
        // For page 1 the flow can emit twice: first the filtered cache, then the network page.
        return flow {
            val encodedQuery = query?.let { URLEncoder.encode(it, "UTF-8") }
            AppLogger.getInstance().logDebug("CameraRepository", "Starting fetchCamerasPage - building: $buildingId, page: $page, query: $encodedQuery")
            // Try to get cached data first for first page
            if (page == 1) {
                AppLogger.getInstance().logDebug("CameraRepository", "Checking cache for first page")
                val cachedResponse = cacheManager.getCachedCameraList(buildingId)
                if (cachedResponse != null) {
                    AppLogger.getInstance().logDebug("CameraRepository", "Found cached response with ${cachedResponse.data.size} cameras")
                    // Filter cached cameras by query if query provided
                    val updatedResponse = cachedResponse.matching(query)
                    // Emit cached data if any cameras remain
                    if (updatedResponse.data.isNotEmpty()) {
                        // An empty filtered cache emits nothing, so the caller's first result then
                        // comes from the network.
                        mergeCameras(updatedResponse.data)
                        emit(CamerasResult.Success(updatedResponse))
                    }
                } else {
                    AppLogger.getInstance().logDebug("CameraRepository", "No cached response found")
                }
            }

            // Try to fetch from network
            try {
                AppLogger.getInstance().logDebug("CameraRepository", "Fetching from network")
                // A missing query is sent as an empty string, so the unfiltered URL is built.
                val url = environmentProvider.camerasUrl(buildingId, page, pageLimit, query = encodedQuery ?: "")
                val response = cameraApiService.getCameras(url)
                AppLogger.getInstance().logDebug("CameraRepository", "Network response received with ${response.data.size} cameras")

                // Enrich each camera with its embed URL and session cookie header
                val camerasWithTokens = response.data.map { originalCamera ->
                    originalCamera.copy(
                        videoStream = environmentProvider.embedLiveUrl(originalCamera.id, buildingId),
                        videoCookie = environmentProvider.sessionCookieHeader()
                    )
                }

                val updatedResponse = response.copy(data = camerasWithTokens)

                // Update state
                mergeCameras(updatedResponse.data)

                // Cache the first page response (without search query)
                if (page == 1 && encodedQuery.isNullOrEmpty()) {
                    // Only an unfiltered first page is written, so the cache always holds a
                    // complete first page that matching can filter for later queries.
                    AppLogger.getInstance().logDebug("CameraRepository", "Caching response to file")
                    cacheManager.clearCache(buildingId)
                    cacheManager.cacheCameraList(buildingId, updatedResponse)
                }

                emit(CamerasResult.Success(updatedResponse))
                AppLogger.getInstance().logDebug("CameraRepository", "Emitted network response")
            } catch (e: Exception) {
                AppLogger.getInstance().logErrorMessage("CameraRepository", "Error fetching cameras from network", e)
                // On 403, camera access was revoked — flush cache and signal the caller
                if (e is HttpException && e.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    AppLogger.getInstance().logWarningMessage("CameraRepository", "Camera access no longer granted (403) for building $buildingId")
                    // Both caches are cleared before AccessRevoked is emitted, so a collector
                    // reacting to it cannot read stale cameras from the repository.
                    clearCache(buildingId)
                    _events.tryEmit(buildingId)
                    emit(CamerasResult.AccessRevoked)
                    return@flow
                }
                // If we have cached data, fall back to it and pass the error along with it
                if (page == 1 && _cameraState.value.isNotEmpty()) {
                    AppLogger.getInstance().logDebug("CameraRepository", "Using cached data after network error")
                    // The fallback check uses in-memory state but reads the file cache; if that
                    // file is gone, the original network error is rethrown.
                    val cached = cacheManager.getCachedCameraList(buildingId) ?: throw e
                    emit(CamerasResult.FallbackFromHttpError(cached.matching(query), e))
                    return@flow
                }
                // If we don't have cached data, propagate the error
                AppLogger.getInstance().logErrorMessage("CameraRepository", "No cached data available, propagating error")
                // Later pages, and page 1 with an empty in-memory list, end here and surface the
                // error through the catch below.
                throw e
            }
        }.flowOn(Dispatchers.IO)
            .catch { e ->
                AppLogger.getInstance().logErrorMessage("CameraRepository", "Error in fetchCamerasPage flow", e)
                // Errors are only logged here and rethrown to the collector.
                throw e
            }
    }

    fun getCameraById(id: String): Camera? {
        // Finds only cameras merged so far; an id from an unloaded page returns null.
        return _cameraState.value.find { it.id == id }
    }

    suspend fun fetchRecordingSequence(buildingId: String, cameraId: String, timestamp: String?): RecordingSequence {
        val url = buildEncodedUrl(buildingId, cameraId, timestamp)
        return cameraApiService.getRecordingSequence(url)
    }

    /**
     * The filename goes into buildUrl unencoded, unlike the timestamp in fetchRecordingSequence.
     */
    suspend fun fetchRecordingUrl(buildingId: String, cameraId: String, filename: String) =
        cameraApiService.getRecordingUrl(buildUrl(buildingId, cameraId, filename))
}
