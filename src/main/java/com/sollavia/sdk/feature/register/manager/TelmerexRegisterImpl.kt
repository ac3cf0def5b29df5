/*
 * Maps the SDK's registration calls onto TelmerexWrapper and turns the wrapper's SessionListener
 * callbacks back into delegate answers. Each request method saves its delegate in a field, writes
 * a log entry and then triggers the wrapper. The matching callback later reads that field:
 * onRequestCompleted answers confirmRegister, onRequestFailed answers logout and
 * onRequestCancelled answers initRegister. onRequestSubmitted is forwarded to TelmerexBackend, and
 * the other callbacks only log or do nothing. Every outcome, success or error, is written to
 * LogsRepository before the delegate is called.
 */
package com.sollavia.sdk.feature.register.manager

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.error.RegisterError
import com.sollavia.sdk.domain.response.error.RegisterError.ErrorType
import com.sollavia.sdk.domain.response.error.toRegisterError
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.SdkError
import app.telmerex.model.ConnectCredentialInfo
import app.telmerex.model.WalletCredentialInfo
import sdk.contract.ErrorStatus
import java.util.Date

/**
 * Stores each caller's delegate and starts the TELMEREX operation. The result is delivered when the
 * wrapper calls back through the SessionListener methods.
 */
internal class TelmerexRegisterImpl(
    private val context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper,
    private val telmerexBackend: TelmerexBackend
) : TelmerexRegister {
    /**
     * Holds one delegate per operation. A second call of the same operation before its callback
     * replaces the stored delegate, so only the latest caller is answered. If a callback fires
     * before its request method has run, reading the lateinit field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var initDelegate: InitRegisterDelegate
    private lateinit var confirmRegisterDelegate: ConfirmRegisterDelegate
    private lateinit var logoutDelegate: LogoutDelegate

    override fun logout(delegate: LogoutDelegate) {
        // The delegate is stored before the wrapper is triggered, because the answering callback
        // reads this field. The same order holds in confirmRegister and initRegister.
        logoutDelegate = delegate
        logsRepository.saveInfoLog(componentType = ComponentType.SDK, logType = LogType.INFO, message = "launchLogout", payload = mapOf("status" to "unregister"))
        // Nothing is returned here. The outcome of the logout comes back through onRequestFailed.
        telmerexWrapper.reset()
    }

    override fun confirmRegister(token: String, delegate: ConfirmRegisterDelegate) {
        confirmRegisterDelegate = delegate
        logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "launchCofirmReg", payload = mapOf(
            "status" to "launchCofirmReg"
        ), direction = Direction.OUTPUT)
        // Setting the token is what starts confirmation. The answer arrives through
        // onRequestCompleted.
        telmerexWrapper.setToken(token)
    }

    override fun initRegister(id: String, confirm: ConfirmMethod, delegate: InitRegisterDelegate) {
        initDelegate = delegate
        logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "launchInitialReg", payload = mapOf(
            "status" to "launchInitialReg",
            "id" to id,
            "confirmMethod" to confirm.name
        ), direction = Direction.OUTPUT)
        // CUSTOM maps to no TELMEREX confirmation. Since this when is an exhaustive expression, any
        // new ConfirmMethod value must be mapped here before the code compiles.
        telmerexWrapper.setConfirmationMethod(id, when (confirm) {
            ConfirmMethod.SMS -> LcConfirmationMethod.SMS
            ConfirmMethod.EMAIL -> LcConfirmationMethod.EMAIL
            // Example: ConfirmMethod.CUSTOM leads to setConfirmationMethod(id,
            // LcConfirmationMethod.NONE), with id passed on unchanged.
            ConfirmMethod.CUSTOM -> LcConfirmationMethod.NONE
        })
    }

    @Throws(SdkException::class)
    override fun isRegistered(): Boolean {
        // Registered means the wrapper reports itself as initialized. An SdkException from the
        // wrapper goes on to the caller.
        return telmerexWrapper.isInitialized()
    }

    override fun onReset() {
        // Only logs the start of a backend sync. No delegate is answered here.
        logsRepository.logFromResource(componentType = ComponentType.TELMEREX, logType = LogType.INFO, resourceId = R.string.backendSyncStart, payload = emptyMap(), direction = Direction.NONE, timestamp = Date())
    }

    override fun onRequestCompleted(status: ErrorStatus?) {
        // A non-null status is split on isSuccessful alone. Unlike onRequestCancelled, the error
        // code is not checked here.
        status?.let { errorStatus ->
            if (errorStatus.isSuccessful) {
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "backendRegistrationFinishedDoneEvent", payload = mapOf("status" to "confirmRegisterSuccessfully"), direction = Direction.INPUT)
                confirmRegisterDelegate.confirmRegisterComplete(RegisterResponse.Success)
            } else {
                // The localized confirmRegisterFail text and the reason message are joined with no
                // separator between them.
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.WARNING, message = context.getString(R.string.confirmRegisterFail) + errorStatus.reason.message, payload = emptyMap(), direction = Direction.INPUT)
                confirmRegisterDelegate.confirmRegisterComplete(RegisterResponse.Error(
                    errorStatus.toRegisterError()
                ))
            }
        } ?: run {
            // For a null status, the message is logged from the registrationStartNull resource,
            // and the same text goes back to the caller with UNEXPECTED_ERROR.
            logsRepository.logFromResource(componentType = ComponentType.TELMEREX, logType = LogType.WARNING, resourceId = R.string.registrationStartNull, payload = emptyMap(), direction = Direction.NONE, timestamp = Date())
            confirmRegisterDelegate.confirmRegisterComplete(RegisterResponse.Error(
                RegisterError(ErrorType.UNEXPECTED_ERROR, context.getString(
                    R.string.registrationStartNull))
            ))
        }
    }

    override fun onRequestStarted(status: ErrorStatus?) {
        // Not needed
    }

    override fun onRequestFailed(status: ErrorStatus?) {
        // Because let is inline, the return on success leaves onRequestFailed itself. Without that
        // return, the success case would fall through and report an error as well.
        status?.let { errorStatus ->
            if (errorStatus.isSuccessful) {
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "backendUnregisterDoneEvent",
                                           payload = mapOf("status" to "unRegisterSuccessfully"), direction = Direction.INPUT)
                logoutDelegate.logoutDidComplete(RegisterResponse.Success)
                return
            }
        }

        // Reached for a null status or any status without isSuccessful set. A null status gives
        // UNEXPECTED_ERROR with no text.
        val error = status?.toRegisterError() ?: RegisterError(ErrorType.UNEXPECTED_ERROR)
        // Here a single space separates the unregisterFail text from the error text.
        logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.WARNING, message = context.getString(R.string.unregisterFail) + " " + error.text,
                                   payload = emptyMap(), direction = Direction.INPUT)
        logoutDelegate.logoutDidComplete(RegisterResponse.Error(error))
    }


    /**
     * Completes initRegister. An OK error code also counts as success when isSuccessful is not set;
     * its reason is kept in the log payload. A null status answers with UNEXPECTED_ERROR and the
     * registrationResponseNull text.
     */
    override fun onRequestCancelled(status: ErrorStatus?) {
        status?.let { errorStatus ->
            if (errorStatus.isSuccessful) {
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "backendRegistrationStartDoneEvent",
                                           payload = mapOf("status" to "registerSuccessfully"), direction = Direction.INPUT)
                initDelegate.initRegisterComplete(RegisterResponse.Success)
            } else if (errorStatus.error == SdkError.OK) {
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.INFO, message = "backendRegistrationStartDoneEvent",
                                           payload = mapOf("status" to "registerSuccessfullyWithWarning", "reason" to errorStatus.reason.message), direction = Direction.INPUT)
                initDelegate.initRegisterComplete(RegisterResponse.Success)
            } else {
                // Any other code is mapped by toRegisterError. Its text goes into the log payload
                // and into the error the delegate receives.
                val error = errorStatus.toRegisterError()
                logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.WARNING, message = "backendRegistrationStartDoneEvent",
                                           payload = mapOf("status" to "regiterFail", "reason" to error.text ), direction = Direction.INPUT)
                initDelegate.initRegisterComplete(RegisterResponse.Error(error))
            }
        } ?: run {
            // The null case is logged under the same message name as the other branches, so only
            // the payload status and reason tell it apart.
            logsRepository.saveInfoLog(componentType = ComponentType.CLOUD, logType = LogType.WARNING, message = "backendRegistrationStartDoneEvent",
                                       payload = mapOf("status" to "regiterFail", "reason" to context.getString(R.string.registrationResponseNull) ), direction = Direction.INPUT)
            initDelegate.initRegisterComplete(RegisterResponse.Error(
                RegisterError(ErrorType.UNEXPECTED_ERROR, context.getString(
                    R.string.registrationResponseNull))
            ))
        }
    }

    @Throws(SdkException::class)
    override fun onRequestSubmitted(status: ErrorStatus?) {
        // No delegate is involved here. The status, which may be null, is passed to
        // TelmerexBackend, and any SdkException it throws goes on to whoever invoked this
        // callback.
        telmerexBackend.onStatusChanged(status)
    }

    override fun onResponseReceived(walletCredentialInfo: WalletCredentialInfo?, connectCredentialInfo: ConnectCredentialInfo?) {
        // Not needed
    }
}
