/*
 * Decides the anticlone status from network availability and a stored internal start time. While
 * offline, the first check stamps that time, and later checks compare the elapsed time against a
 * one-day warning threshold and a thirty-hour block threshold. Reaching the block threshold also
 * persists a block-access flag through PreferenceService.
 */
package com.sollavia.sdk.feature.anticlone

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.domain.AnticloneStatus
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.infrastructure.network.NetworkService

internal class AnticloneImpl(
    context: Context,
    private val networkService: NetworkService,
    private val preferenceService: PreferenceService,
    private val logsRepository: LogsRepository,
) : Anticlone {

    companion object {
        /**
         * 86,400,000 ms; multiplied by 5/4 this gives 108,000,000 ms, or 30 hours.
         */
        private const val ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24L
    }

    override fun getAnticloneStatus(): AnticloneStatus {
        return if (networkService.isNetworkAvailable()) {
            // When online with a stored time, the elapsed check still runs, because this path does
            // not reset that time.
            if (preferenceService.getInternalTime() > 0) {
                checkOfflineStatus()
            } else {
                AnticloneStatus.SUCCESS
            }
        } else {
            logsRepository.saveInfoLog(
                ComponentType.SDK,
                LogType.INFO,
                message = "controlBlockAccess",
                payload = mapOf(Pair("status", "withoutConnection")),
            )
            // Stamps the time only when it is unset, so repeated offline calls keep measuring from
            // the first one.
            if (preferenceService.getInternalTime() == 0L) {
                preferenceService.setInternalTime(System.currentTimeMillis())
            }
            checkOfflineStatus()
        }
    }

    private fun checkOfflineStatus(): AnticloneStatus {
        return if (System.currentTimeMillis() - preferenceService.getInternalTime() > ONE_DAY_IN_MILLIS) {
            // Example: 26 hours elapsed is past one day but under 30 hours, giving
            // OFFLINE_WARNING; 31 hours elapsed gives OFFLINE_BLOCK.
            if (System.currentTimeMillis() - preferenceService.getInternalTime() > ONE_DAY_IN_MILLIS * 5 / 4) {
                logsRepository.saveInfoLog(
                    ComponentType.SDK,
                    LogType.WARNING,
                    message = "Anticlone",
                    payload = mapOf(Pair("status", "offlineBlock")),
                )
                preferenceService.setBlockAccess(true)
                AnticloneStatus.OFFLINE_BLOCK
            } else {
                logsRepository.saveInfoLog(
                    ComponentType.SDK,
                    LogType.WARNING,
                    message = "Anticlone",
                    payload = mapOf(Pair("status", "offlineWarning")),
                )
                AnticloneStatus.OFFLINE_WARNING
            }
        } else {
            AnticloneStatus.SUCCESS
        }
    }
}
