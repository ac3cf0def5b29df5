/*
 * Caches one camera list per building as a JSON file in a camera_caches folder under the app's
 * private files directory. Each building ID is hashed with SHA-256 into a fixed file name, so
 * writes, reads and deletes for the same ID always reach the same file. Every public method is a
 * suspend function that moves its disk work to Dispatchers.IO and logs each step. Caught failures
 * are logged and swallowed, and reads then return null. A single Moshi adapter both writes and
 * parses the files, so what cacheCameraList stores matches what getCachedCameraList expects.
 */
package com.elnorel.elnorel.utils

import android.content.Context
import com.elnorel.elnorel.model.dto.CamerasResponse
import com.elnorel.elnorel.network.rest.FieldNameJsonAdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.AppLogger
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * CameraCacheManager handles persisting camera JSON data to disk using Kotlin coroutines
 * for asynchronous file I/O operations. Camera data is cached per building.
 */
class CameraCacheManager(private val context: Context) {

    private val moshi: Moshi = Moshi.Builder().addLast(FieldNameJsonAdapterFactory).build()
    /**
     * Built once per manager and reused by every read and write.
     */
    private val camerasAdapter: JsonAdapter<CamerasResponse> = moshi.adapter(CamerasResponse::class.java)

    /**
     * Created on first access, which always happens inside one of the IO-dispatched methods. If
     * the folder cannot be made, the later write fails with an IOException that cacheCameraList
     * catches.
     */
    private val cacheDirectory: File by lazy {
        File(context.filesDir, "camera_caches").also {
            if (!it.exists()) {
                it.mkdirs()
            }
            AppLogger.coreLogger.logDebug("CameraCacheManager", "Cache directory path: ${it.absolutePath}")
        }
    }

    private fun getCacheFile(buildingId: String): File {
        // Example: the ID "B12" maps to the 64 hex characters of its digest followed by
        // "_camera_cache.json". clearAllCaches matches files on that suffix.
        return File(cacheDirectory, "${hashKey(buildingId)}_camera_cache.json").apply {
            AppLogger.coreLogger.logDebug("CameraCacheManager", "Cache file path for building $buildingId: ${absolutePath}")
        }
    }

    private fun hashKey(buildingId: String): String {
        // The 32-byte digest is printed as two lowercase hex digits per byte, giving 64
        // characters. Hashing also keeps characters such as '/' in an ID out of the file name.
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(buildingId.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Saves camera JSON asynchronously to disk.
     *
     * @param buildingId Building ID to associate these cameras with
     * @param response Camera response data from the API
     */
    suspend fun cacheCameraList(buildingId: String, response: CamerasResponse) {
        withContext(Dispatchers.IO) {
            try {
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Attempting to cache camera list for building $buildingId with ${response.data.size} cameras")
                val file = getCacheFile(buildingId)
                val json = camerasAdapter.toJson(response)
                // writeText replaces any earlier file for this building, so only the latest list
                // is kept.
                file.writeText(json)
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Cached ${response.data.size} cameras to ${file.name}")
            } catch (e: IOException) {
                AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to cache camera list for building $buildingId", e)
            }
        }
    }

    /**
     * Reads cached camera JSON asynchronously from disk.
     *
     * @param buildingId Building ID to load cameras for
     * @return CamerasResponse object if valid, null if missing or unreadable
     */
    suspend fun getCachedCameraList(buildingId: String): CamerasResponse? {
        // Returns null in three cases the caller cannot tell apart: there is no file, Moshi cannot
        // parse the file, or the read fails.
        return withContext(Dispatchers.IO) {
            try {
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Attempting to read cached camera list for building $buildingId")
                val file = getCacheFile(buildingId)
                if (file.exists()) {
                    val json = file.readText()
                    AppLogger.coreLogger.logDebug("CameraCacheManager", "Read JSON from cache file for building $buildingId")
                    // fromJson returns null only when the file holds the JSON literal null, which
                    // is the case the else branch below logs.
                    val response = camerasAdapter.fromJson(json)
                    if (response != null) {
                        AppLogger.coreLogger.logDebug("CameraCacheManager", "Successfully parsed cached response with ${response.data.size} cameras for building $buildingId")
                    } else {
                        AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to parse cached response - response is null for building $buildingId")
                    }
                    response
                } else {
                    AppLogger.coreLogger.logDebug("CameraCacheManager", "Cache file does not exist for building $buildingId")
                    null
                }
            } catch (e: IOException) {
                // Moshi reports malformed JSON syntax with JsonEncodingException, a subclass of
                // IOException, so syntax errors are logged here as read failures.
                AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to read cached camera list for building $buildingId", e)
                null
            } catch (e: Exception) {
                // Reached by other failures, such as a JsonDataException when the JSON's shape
                // does not match CamerasResponse.
                AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to parse cached camera list for building $buildingId", e)
                null
            }
        }
    }

    /**
     * Clears all camera caches asynchronously from disk.
     */
    suspend fun clearAllCaches() {
        withContext(Dispatchers.IO) {
            try {
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Attempting to clear all caches")
                // listFiles returns null when the folder is missing or cannot be listed, and in
                // that case the loop is skipped.
                val cacheFiles = cacheDirectory.listFiles()
                if (cacheFiles != null) {
                    for (file in cacheFiles) {
                        // Only names that contain the cache suffix are deleted, so any other file
                        // in this folder is left in place.
                        if (file.name.contains("camera_cache.json")) {
                            file.delete()
                            AppLogger.coreLogger.logDebug("CameraCacheManager", "Deleted cache file: ${file.name}")
                        }
                    }
                }
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Successfully cleared all caches")
            } catch (e: IOException) {
                AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to clear all caches", e)
            }
        }
    }

    /**
     * Clears cache for a specific building asynchronously.
     *
     * @param buildingId Building ID to clear cache for
     */
    suspend fun clearCache(buildingId: String) {
        withContext(Dispatchers.IO) {
            try {
                AppLogger.coreLogger.logDebug("CameraCacheManager", "Attempting to clear cache for building $buildingId")
                val file = getCacheFile(buildingId)
                // The existence check only chooses which message to log; calling delete on a
                // missing file would just return false.
                if (file.exists()) {
                    file.delete()
                    AppLogger.coreLogger.logDebug("CameraCacheManager", "Successfully cleared cache for building $buildingId")
                } else {
                    AppLogger.coreLogger.logDebug("CameraCacheManager", "Cache file does not exist for building $buildingId, nothing to clear")
                }
            } catch (e: IOException) {
                AppLogger.coreLogger.logErrorMessage("CameraCacheManager", "Failed to clear cache for building $buildingId", e)
            }
        }
    }

    companion object
}
