package com.tallevo.data.fingerPrint

import com.tallevo.model.credentials.Credential
import com.tallevo.network.AuResult

/**
 * Handles one step of the fingerprint deletion process, depending on the current state,
 * delegating to the specialized function for that step.
 *
 * @param state The current state of the deletion process.
 * @param id The ID of the lock to delete the fingerprint from.
 * @return An [AuResult] containing the updated [Credential] or an error.
 */
suspend fun Register400FingerPrintManager.deleteFingerPrintCredentialsStep(
    state: Register400FingerPrintManager.FingerPrintRegistrationState,
    id: String
): AuResult<Credential> {
    when (state) {
        is Register400FingerPrintManager.FingerPrintRegistrationState.InitFingerPrintRegistration -> {
            // Deletion starts by fetching the lock's existing credentials instead of generating a
            // new one.
            return getCredentialsForLock(id)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.GetLoadedIntentForDeletionSuccess -> {
            // Kept so the fallback branch can return it. That branch uses `!!`, so it throws if
            // reached before this state sets credential.
            credential = state.credential
            return deleteIntentForFingerPrint(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.DeleteLoadIntentSuccess -> {
            return executeKeycodeClear(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CmdKeycodeClearSuccess -> {
            // The server-side delete commit runs only after the lock's keycode clear has
            // succeeded.
            return deleteCommitForFingerPrint(state.credential)
        }
        else -> return AuResult.Success(credential!!)
    }

}
