/*
 * Runs the SDK start sequence: migrate legacy preferences, capture the anticlone status, start
 * TELMEREX, then record whether that start succeeded. A TELMEREX Error is returned unchanged. On
 * success, the project id is saved and the anticlone status is mapped onto a Success carrying a
 * security level.
 */
package com.sollavia.sdk.feature.start.interactor

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.domain.AnticloneStatus
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.response.Security
import com.sollavia.sdk.domain.response.StartResponse
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.anticlone.Anticlone
import com.sollavia.sdk.infrastructure.network.NetworkService

class StartInteractorImpl(
    private val context: Context,
    private val networkService: NetworkService,
    private val preferenceService: PreferenceService,
    private val telmerexManager: TelmerexManager,
    private val logsRepository: LogsRepository,
    private val anticlone: Anticlone,
) : StartInteractor {
    /**
     * Fails only when the TELMEREX start fails; anticlone results never produce an Error.
     */
    override suspend fun start(configuration: Configuration): StartResponse {
        var telmerexStartResponse: StartResponse = StartResponse.Success()
        // Migration runs on every call and before the TELMEREX start, so it happens even when that
        // start later fails.
        preferenceService.migrateLegacyPreferences(context)
        // Anticlone status is read before the TELMEREX start runs.
        val anticloneStatus = anticlone.getAnticloneStatus()
        telmerexStartResponse = telmerexManager.start(configuration)
        val isErrorResponse = telmerexStartResponse is StartResponse.Error

        // The flag is written on every call, so a failed start overwrites a true left by an
        // earlier successful one.
        if (isErrorResponse) {
            preferenceService.setSuccessfullyStarted(false)
        } else {
            preferenceService.setSuccessfullyStarted(true)
        }

        // Returning here skips both the project id save and the anticlone mapping.
        if (isErrorResponse) {
            return telmerexStartResponse
        }
        // The project id is stored only after a successful TELMEREX start.
        configuration.evoloSmartProjectId?.let {
            preferenceService.setEvoloSmartProjectId(it.toLong())
        }
        // OFFLINE_BLOCK still yields Success, so callers must read its security value to see the
        // block. Because this when is an expression, each AnticloneStatus constant needs a branch.
        return when (anticloneStatus) {
            AnticloneStatus.SUCCESS -> StartResponse.Success()
            AnticloneStatus.OFFLINE_WARNING -> StartResponse.Success(Security.OFFLINE_WARNING)
            AnticloneStatus.OFFLINE_BLOCK -> StartResponse.Success(Security.OFFLINE_BLOCK)
        }
    }
}
