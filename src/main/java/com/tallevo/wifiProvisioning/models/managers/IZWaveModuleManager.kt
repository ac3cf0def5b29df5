package com.tallevo.wifiProvisioning.models.managers

import com.tallevo.network.AuResult
import analytics.pairs.UnitHolder

/**
 * Interface containing all the methods for setting up Z-Wave Modules
 */
interface IZWaveModuleManager {
    /**
     * Checks if lock is Enrolled
     */
    suspend fun isEnrolled(): AuResult<Boolean>

    /**
     * Lock starts an include to a Z-WaveEnrollment supported hub
     * @param timeoutSeconds Timeout for a successful inclusion request
     */
    suspend fun include(timeoutSeconds: Int = ZWAVE_INCLUSION_TIMEOUT_SECONDS): AuResult<Unit>

    /**
     * Lock starts an exclude from a Z-WaveEnrollment supported hub
     * @param timeoutSeconds Timeout for a successful exclusion request
     */
    suspend fun exclude(timeoutSeconds:Int = ZWAVE_EXCLUSION_TIMEOUT_SECONDS): AuResult<Unit>

}
