/*
 * Fetches lock capabilities from the remote repository and caches each successful response in
 * memory, keyed by the whole input object. A mutex guards the map for lookups, inserts and clears,
 * but it is released during the network call, so concurrent misses for one key can each fetch and
 * the last write wins. Failures are logged and returned as null without being cached, so a later
 * call retries.
 */
package com.tallevo.util

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.data.RemoteDataRepo
import com.tallevo.model.data.capabilities.LockCapabilitiesResponse
import com.tallevo.network.getOrThrow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object LockCapabilitiesUtil {

    private const val TAG = "LockCapabilitiesUtil"

    private val capabilitiesMap: MutableMap<CapabilitiesInput, LockCapabilitiesResponse> =
        mutableMapOf()

    private val mutex = Mutex()

    /**
     * Mutable so the repository can be swapped after initialisation.
     */
    var remoteDataRepo: RemoteDataRepo = August.remoteRepo

    suspend fun getLockCapabilities(
        capabilitiesInput: CapabilitiesInput
    ): LockCapabilitiesResponse? {

        val isAllNulls = capabilitiesInput.isAllNulls()
        if (isAllNulls)
            return null

        try {

            mutex.withLock {
                val capabilitiesResponse = capabilitiesMap[capabilitiesInput]
                if (capabilitiesResponse != null) {
                    return capabilitiesResponse
                }
            }

            // A non-blank serial number wins over lockId, and if both are null or blank the method
            // returns null without caching.
            val response = when {

                !capabilitiesInput.serialNumber.isNullOrBlank() -> {
                    remoteDataRepo.getLockCapabilitiesForSerialNumber(capabilitiesInput.serialNumber!!)
                        .getOrThrow()
                }

                // A lockId response with no capabilities body throws here, so it reaches the catch
                // below and yields null.
                capabilitiesInput.lockId.isNullOrBlank().not() -> {
                    remoteDataRepo.getLockCapabilitiesFromLockId(capabilitiesInput.lockId!!)
                        .getOrThrow().lockCapabilitiesResponse
                        ?: throw IllegalStateException(
                            "Null response for lockId: ${capabilitiesInput.lockId}"
                        )
                }

                else -> return null
            }

            mutex.withLock {
                capabilitiesMap[capabilitiesInput] = response
            }

            return response

        } catch (cancellationException: CancellationException) {
            // Rethrow CancellationException to properly handle coroutine cancellation
            throw cancellationException
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching lock capabilities: ${e.message}", e)
            return null
        }
    }

    /**
     * Drops one entry so the next lookup for an equal key goes back to the network.
     */
    suspend fun clearCacheForKey(key: CapabilitiesInput) {
        mutex.withLock {
            capabilitiesMap.remove(key)
        }
    }

    suspend fun clearCache() {
        mutex.withLock {
            capabilitiesMap.clear()
        }
    }
}
