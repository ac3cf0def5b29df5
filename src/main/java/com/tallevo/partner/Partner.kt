package com.tallevo.partner

/**
 * Implementers receive a null listener unless the caller passes one explicitly.
 */
interface Partner {

    /**
     * Unlocks the lock with the given serial number and auth key.
     * */
    suspend fun unlock(
        serialNumber: String,
        authKey: String,
        canceledOperationStatusListener: CanceledOperationStatusListener? = null
    ): PartnerUnlockResult
}
