package com.tallevo.data.fingerPrint

import com.tallevo.model.credentials.Credential
import com.tallevo.network.AuResult

/**
 *  Handles one step of fingerPrint credential registration, depending on the current state:
 *  1. Generate a fingerPrint credential for the lock
 *  2. Load the intent for the credential
 *  3. Clear the keycode before registration
 *  4. Set the keycode
 *  5. Set the keycode schedule
 *  6. Commit the keycode
 *  7. Load the commit for the credential
 */
suspend fun Register400FingerPrintManager.registerFingerPrintStep(
    state: Register400FingerPrintManager.FingerPrintRegistrationState,
    id: String
): AuResult<Credential> {
    // Each call runs one step for the given state and returns its result. The step order is
    // InitFingerPrintRegistration through CmdKeycodeCommitSuccess.
    when (state) {
        is Register400FingerPrintManager.FingerPrintRegistrationState.InitFingerPrintRegistration -> {
            return generateCredentialForLock(id)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.GenerateCredentialSuccess -> {
            return loadIntentForFingerPrint(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CredentialLoadIntentSuccess -> {
            // The slot is cleared before the keycode set, schedule and commit commands run.
            return executeKeycodeClearBeforeRegistration(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CmdKeycodeClearSuccess -> {
            return executeKeycodeSetCommand(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CmdKeycodeSetSuccess -> {
            return executeKeycodeSetSchedule(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CmdKeycodeSetScheduleSuccess -> {
            return executeKeycodeCommit(state.credential)
        }
        is Register400FingerPrintManager.FingerPrintRegistrationState.CmdKeycodeCommitSuccess -> {
            // Kept so the fallback branch can return it. That branch uses `!!`, so it throws if
            // credential is still null.
            credential = state.credential
            return loadCommitForFingerPrint(state.credential)
        }
        else ->  return AuResult.Success(credential!!)
    }
}
