/*
 * Checks each registration request before it reaches TelmerexManager. initRegister and
 * confirmRegister first require that the SDK was started successfully and that no registration
 * exists yet. If either check fails, the caller's delegate gets an error at once and the manager
 * is not called. logout and isRegistered go straight through, and logout first resets two stored
 * preferences.
 */
package com.sollavia.sdk.feature.register.interactor

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.error.RegisterError
import com.sollavia.sdk.domain.response.error.RegisterError.ErrorType
import com.sollavia.sdk.feature.TelmerexManager

/**
 * Checks the SDK start state before forwarding registration calls to TelmerexManager.
 */
internal class RegisterInteractorImpl(
    private val context: Context,
    private val preferenceService: PreferenceService,
    private val telmerexManager: TelmerexManager
) : RegisterInteractor {

    /**
     * Runs without the started check. The stored internal time and the block-access flag are
     * cleared before the call is handed to TelmerexManager, so this happens before any logout
     * outcome is reported.
     */
    override fun logout(delegate: LogoutDelegate) {
        preferenceService.resetInternalTime()
        preferenceService.setBlockAccess(false)
        telmerexManager.logout(delegate)
    }

    override fun confirmRegister(
        token: String,
        delegate: ConfirmRegisterDelegate
    ) {
        if (preferenceService.isSuccessfullyStarted()) {
            if (telmerexManager.isRegistered()) {
                // Unlike initRegister, this ALREADY_REGISTERED error carries no message text.
                delegate.confirmRegisterComplete(RegisterResponse.Error(RegisterError(ErrorType.ALREADY_REGISTERED)))
                return
            }
            // Registration is refused once TelmerexManager reports it is registered, so a device is
            // never registered twice through this path.
            telmerexManager.confirmRegister(token, delegate)
        } else {
            // When the SDK has not started, the delegate is answered at once with SDK_NOT_STARTED
            // and the localized sdkNotStarted text, and the registration check is skipped.
            delegate.confirmRegisterComplete(RegisterResponse.Error(RegisterError(ErrorType.SDK_NOT_STARTED, context.getString(
                R.string.sdkNotStarted))))
        }
    }

    override fun initRegister(
        id: String,
        confirm: ConfirmMethod,
        delegate: InitRegisterDelegate
    ) {
        // Same two checks as confirmRegister, in the same order, so a not-started SDK reports
        // SDK_NOT_STARTED even when a registration already exists.
        if (preferenceService.isSuccessfullyStarted()) {
            if (telmerexManager.isRegistered()) {
                delegate.initRegisterComplete(RegisterResponse.Error(RegisterError(ErrorType.ALREADY_REGISTERED, context.getString(R.string.alreadyRegistered))))
                return
            }
            telmerexManager.initRegister(id, confirm, delegate)
        } else {
            delegate.initRegisterComplete(RegisterResponse.Error(RegisterError(ErrorType.SDK_NOT_STARTED, context.getString(
                R.string.sdkNotStarted))))
        }
    }

    override fun isRegistered(): Boolean {
        return telmerexManager.isRegistered()
    }
}
