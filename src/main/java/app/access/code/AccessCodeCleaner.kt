package app.access.code

import accesscode.BleNfcAccessCodeMapper
import app.accesscode2.AccessCodeRepository
import app.accesscode2.AccessVerifier
import u3.GeneralError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import logging.Logger2
import security.SecurityStore

abstract class AccessCodeCleaner(
    val securityStore: SecurityStore,
    val deviceAccessVerifier: AccessVerifier,
    val deviceAccessCodePageSupervisor: AccessCodeRepository,
    val deviceId: String,
    /** Provides the connectable BLE channel of the device */
    val getBleConnectableChannel: () -> Any?
) {
    /**
     * Clears the locally stored access code if it doesn't exist on the server response.
     * Returns whether the locally stored access code still exists.
     */
    suspend fun clearStaleAccessCode(): Boolean {
        val locallyStoredCode = securityStore.getAccessCode(deviceId).toString()

        val response = deviceAccessCodePageSupervisor.getBleAccessCodeListByClientId(securityStore.clientId)
            .let { result ->
                if (result.isSuccess) {
                    val listOfCodes = result.getOrThrow()
                    // Throwable is caught so a mapper error becomes a failed result instead of
                    // leaving this function.
                    try {
                        listOfCodes.map { BleNfcAccessCodeMapper.toRecords(it) }
                            .flatten()
                            /** Distinct removes duplicate access codes produced by
                             * [BleNfcAccessCodeMapper.toRecords] */
                            .distinct()
                            .mapNotNull { code ->
                                /** Filter only codes that matches this device id */
                                when {
                                    code.getDeviceId() == deviceId -> code
                                    else -> null
                                }
                            }
                            .let { Result.success(it) }
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                } else {
                    // Falls back to an UNKNOWN access error so the failure always carries a
                    // throwable.
                    Result.failure(
                        result.exceptionOrNull()
                            ?: GeneralError.create("No exception found")
                    )
                }
            }
            .onSuccess {
                Logger2.forest.info("Decode access code list success: ${it.joinToString { code -> code.getAccessCode().toString() }}")
            }

        // A failed fetch or decode keeps the stored code, since the server state is unknown.
        val codes = response.getOrElse { return true }

        val accessCodeNoLongerExists = !codes.any { it.getAccessCode() == locallyStoredCode }

        if (accessCodeNoLongerExists) {
            securityStore.clearAccessCode(deviceId)
            Logger2.forest.info("Cleared access code, lock: $deviceId")
        }

        // True when a server record for this device holds the stored code, or the list was unavailable.
        return !accessCodeNoLongerExists
    }

    suspend fun <T> runOnIo(block: suspend CoroutineScope.() -> T): Result<T> =
        coroutineScope {
            // Cleanup runs first and its result is ignored, so block still runs. An exception from
            // either becomes Result.failure.
            runCatching {
                clearStaleAccessCode()
                block()
            }
        }
}
