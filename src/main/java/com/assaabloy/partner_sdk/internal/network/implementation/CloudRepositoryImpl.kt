/*
 * Turns CloudService calls into the Result values that CloudRepository and CloudModule expose.
 * Each method runs its request through executeWithRetry and then reshapes the successful response.
 * Time lookup gives server seconds, device info gives the raw activation-state number, and user
 * info gives only a non-empty email. Failures from executeWithRetry pass through unchanged.
 */
package com.assaabloy.partner_sdk.internal.network.implementation

import app.partner.CloudRepository
import com.assaabloy.partner_sdk.internal.model.LockActivationState
import com.assaabloy.partner_sdk.internal.network.module.CloudModule
import com.assaabloy.partner_sdk.internal.network.service.CloudService
import u3.GeneralError
import logging.Logger

internal class CloudRepositoryImpl(
    private val cloudService: CloudService,
): CloudRepository, CloudModule {
    override suspend fun getTimeOnSite(id: String): Result<Long> {
        return executeWithRetry { cloudService.getTimeOnSite(id) }
            .map { response ->
                // Falls back to the local clock (in seconds) when the server sends no time
                val serverTime: Long = response.integer?.toLong() ?: (System.currentTimeMillis() / 1000)
                Logger.v("Time sync: Server time $serverTime")
                // Logs the local clock next to the chosen time so any drift can be compared in the
                // logs.
                Logger.v("Time System: ${System.currentTimeMillis() / 1000}")
                serverTime
            }
    }

    override suspend fun getDeviceInfo(id: String): Result<Int?> {
        return executeWithRetry { cloudService.getDeviceInfo(id) }
            .map { response -> response.activationState }
    }

    override suspend fun getMyInfo(): Result<String> {
        val result = executeWithRetry { cloudService.getMyInfo() }
        if (result.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked first.
            val userInfo = result.getOrThrow()
            val email = userInfo.email
            // An empty email fails just like a missing one, so callers never get an empty string.
            return if (email.isNullOrEmpty()) {
                Result.failure(Exception("Email is null or empty"))
            } else {
                Result.success(email)
            }
        }
        // Only reached when the request failed. It keeps that exception and uses the UNKNOWN
        // GeneralError only when none is present.
        return Result.failure(
            result.exceptionOrNull() ?: GeneralError.create(GeneralError.UNKNOWN, "No exception found")
        )
    }
}
