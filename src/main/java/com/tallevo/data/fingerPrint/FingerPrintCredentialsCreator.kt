package com.tallevo.data.fingerPrint

import com.tallevo.model.credentials.Credential
import com.tallevo.network.AuResult

/**
 * The handlers call these in a fixed order. Registration runs generate, load intent, keycode
 * commands, then load commit. Deletion runs delete intent, keycode clear, then delete commit. Each
 * step gets the Credential returned by the one before it.
 */
interface FingerPrintCredentialsCreator {
    /**
     * Generates a credential for a fingerprint lock.
     * @param lockID The ID of the lock.
     * @return An [AuResult] containing the generated [Credential].
     */
    suspend fun generateCredentialForLock(lockID: String): AuResult<Credential>

    /**
     * Loads the intent for a fingerprint lock.
     * @param credential The credential to use.
     * @return An [AuResult] containing the updated [Credential].
     */
    suspend fun loadIntentForFingerPrint(credential: Credential): AuResult<Credential>

    /**
     * Loads the commit for a fingerprint credential.
     * @param credential The credential to use.
     * @return An [AuResult] containing the updated [Credential].
     */
    suspend fun loadCommitForFingerPrint(credential: Credential): AuResult<Credential>

    /**
     * Loads the intent for deleting a fingerprint from a lock.
     * @param credential The credential to use.
     * @return An [AuResult] containing the updated [Credential].
     */
    suspend fun deleteIntentForFingerPrint(credential: Credential): AuResult<Credential>

    /**
     * Commits the deletion of a fingerprint from a lock.
     * @param credential The credential to use.
     * @return An [AuResult] containing the updated [Credential].
     */
    suspend fun deleteCommitForFingerPrint(credential: Credential): AuResult<Credential>
}
