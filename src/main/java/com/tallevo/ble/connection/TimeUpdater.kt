/*
 * Brings a lock's real-time clock and time zone in line with the phone over a Connection. sync
 * runs syncRTC first and then syncTimeZone, and logs each result. A failed clock step does not
 * stop the time zone step. syncRTC reads the clock through getRTC and sends SetRTC only when the
 * gap from the phone's epoch seconds exceeds the allowed drift. syncTimeZone first gets offsets
 * for the zone id from the remote repository, then sends them to the lock, and succeeds only if
 * both steps do.
 */
package com.tallevo.ble.connection

import com.tallevo.August
import com.tallevo.Log
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.AuResult
import com.google.gson.JsonObject
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

class TimeUpdater(val connection: Connection) {
    private companion object {
        /**
         * A drift of 0 means that any difference of a second or more makes syncRTC set the clock.
         */
        @Deprecated("Use updator.kTimeAcceptableTimeDriftSeconds instead")
        const val DEFAULT_ACCEPTABLE_TIME_DRIFT_SECS = 0

        val TAG: String = TimeUpdater::class.java.simpleName
    }

    /**
     * The unchecked cast re-types a Failure from send as this method's result type.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getRTC(): AuResult<Long> {
        val result = connection.send(Command.GetTelemetry("RTC"))

        return when (result) {
            is AuResult.Failure -> {
                Log.w(TAG, "Failed to capture RTC from the lock", result.error)
                result as AuResult<Long>
            }

            is AuResult.Success -> {
                val response = result.value as JsonObject
                // Expects a response shaped as payload.value; a missing field throws here instead
                // of producing a Failure.
                val rtc = response.getAsJsonObject("payload").get("value").asLong
                Log.i(TAG, "Successfully got RTC from lock: $rtc")
                AuResult.Success(rtc)
            }
        }
    }

    suspend fun sync(
        timeZone: TimeZone = TimeZone.getDefault(),
        acceptableTimeDriftSeconds: Int = DEFAULT_ACCEPTABLE_TIME_DRIFT_SECS,
    ) {
        // Failures are only logged, but the IllegalStateException thrown by syncTimeZone for a
        // missing lock id still propagates out of sync.
        when (val rtcResult = syncRTC(acceptableTimeDriftSeconds)) {
            is AuResult.Failure -> Log.w(TAG, "Failed to sync RTC", rtcResult.error)
            is AuResult.Success -> {
                val status = rtcResult.value
                if (status.updated) {
                    Log.i(TAG, "RTC successfully updated: ${status.latestValueSeconds}")
                } else {
                    Log.i(TAG, "RTC sync not needed: ${status.latestValueSeconds}")
                }
            }
        }

        when (val timeZoneResult = syncTimeZone(timeZone)) {
            is AuResult.Failure -> Log.w(TAG, "Failed to sync time zone", timeZoneResult.error)
            is AuResult.Success -> Log.i(TAG, "Succeeded to sync time zone")
        }
    }

    /**
     * Sets the lock's RTC when it drifted too far, returning whether it was updated and the latest value
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun syncRTC(
        acceptableTimeDriftSeconds: Int = DEFAULT_ACCEPTABLE_TIME_DRIFT_SECS,
    ): AuResult<SyncStatus> {
        // Get the RTC value
        val rtcResult = getRTC()

        return when (rtcResult) {
            is AuResult.Failure -> {
                Log.e(TAG, "Failed to get RTC")
                rtcResult as AuResult<SyncStatus>
            }

            is AuResult.Success -> {
                val rtc = rtcResult.value
                val nowInMillis = System.currentTimeMillis()
                val nowInSecondsSinceEpochUtc =
                    TimeUnit.MILLISECONDS.toSeconds(nowInMillis)

                // absoluteValue on both sides makes the test symmetric and ignores the drift's
                // sign. For example, with now = 1000, rtc = 997 and a drift of 5, the gap is 3, so
                // no update is sent; with the default drift of 0 an update is sent.
                val areValuesEqual =
                    (nowInSecondsSinceEpochUtc - rtc).absoluteValue <= acceptableTimeDriftSeconds.absoluteValue

                if (!areValuesEqual) {
                    print("Setting RTC")
                    // The phone's current seconds are sent and also reported back as
                    // latestValueSeconds.
                    val timeToSync = nowInSecondsSinceEpochUtc
                    val result = connection.send(Command.SetRTC(timeToSync))

                    // This when is the last expression of the if branch, so it becomes the
                    // method's result.
                    when (result) {
                        is AuResult.Failure -> result as AuResult<SyncStatus>
                        is AuResult.Success -> AuResult.Success(SyncStatus(
                            updated = true,
                            latestValueSeconds = timeToSync,
                        ))
                    }

                } else {
                    print("RTC Sync not needed")
                    // When no update is needed, the result carries the lock's own value, not the
                    // phone's.
                    AuResult.Success(SyncStatus(updated = false, latestValueSeconds = rtc))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun syncTimeZone(
        timeZone: TimeZone = TimeZone.getDefault(),
    ): AuResult<TimeZoneOffsets> {
        val lockId = connection.lock.id

        // A missing id throws instead of returning a Failure, so callers must catch it.
        if (lockId == null) {
            Log.w(TAG, "Lock id is null")
            val exception = IllegalStateException("Lock id is null")
            throw exception
        }

        // The server turns the zone id into offsets, and the lock is contacted only if this
        // succeeds.
        val updateTimeZoneResult = August.remoteRepo.updateTimeZone(lockId, timeZone.id)

        return when (updateTimeZoneResult) {
            is AuResult.Failure -> {
                Log.w(TAG, "Adjusting timezone on server failed", updateTimeZoneResult.error)
                updateTimeZoneResult
            }

            is AuResult.Success -> {
                val configData = updateTimeZoneResult.value

                val adjustTimeZoneResult = connection.send(Command.AdjustTimeZone(configData))

                when (adjustTimeZoneResult) {
                    is AuResult.Failure -> {
                        Log.w(TAG, "Adjusting timezone on lock failed", adjustTimeZoneResult.error)
                        adjustTimeZoneResult as AuResult<TimeZoneOffsets>
                    }

                    is AuResult.Success -> {
                        Log.i(TAG, "Successfully adjusted timezone on lock")
                        // Returns the server's offsets; the value in the lock's response is
                        // discarded.
                        updateTimeZoneResult
                    }
                }
            }
        }
    }
}
