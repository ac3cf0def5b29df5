/*
 * Brings up the TELMEREX wrapper for the SDK. The SDK's backend, register, wallet and access
 * components are attached as listeners before the device is registered with the configured
 * credentials. The wrapper is then enabled, and the project marker key is requested on the main
 * dispatcher. Each failure is logged through createErrorResponse and returned as a
 * StartResponse.Error, while coroutine cancellation is rethrown.
 */
package com.sollavia.sdk.feature.start.manager

import android.content.Context
import com.sollavia.sdk.R
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.core.responses.telmerex.RegisterEventsException
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Configuration
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogType
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.StartResponse
import com.sollavia.sdk.domain.response.error.SollaviaError
import com.sollavia.sdk.domain.response.error.toSollaviaError
import com.sollavia.sdk.feature.access.manager.TelmerexAccess
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.telmerex.mobile.sdk.api.exception.SdkException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TelmerexStartImpl(
    private val context: Context,
    private val logsRepository: LogsRepository,
    private val telmerexWrapper: TelmerexWrapper,
    private val telmerexRegister: TelmerexRegister,
    private val telmerexAccess: TelmerexAccess,
    private val telmerexBackend: TelmerexBackend,
    private val telmerexUtils: TelmerexUtils,
    private val telmerexWallet: TelmerexWalletBackend,
) : TelmerexStart {

    /**
     * Logs the error with this class name, the given function label and the error's type and text,
     * then wraps that same error, so every failure path both logs and returns.
     */
    private fun createErrorResponse(functionName: String, error: SollaviaError): StartResponse.Error {
        logsRepository.saveErrorLog(
            ErrorModel(
                className = "TelmerexStartImpl",
                function = functionName,
                type = error.type.name,
                text = error.text
            )
        )
        return StartResponse.Error(error)
    }

    // Registers the SDK components as listeners on the TELMEREX wrapper.
    @Throws(RegisterEventsException::class)
    private fun registerHardwareEvents() {
        // Any exception from any setter becomes a RegisterEventsException and the original is
        // dropped; setters that already ran are not undone here.
        try {
            telmerexWrapper.setBaseEventListener(telmerexBackend)
            telmerexWrapper.setBaseEventListener(telmerexRegister)
            telmerexWrapper.setBaseEventListener(telmerexWallet)
            telmerexWrapper.setReaderEventListener(telmerexAccess)
            telmerexWrapper.setEventListener(telmerexAccess)
            telmerexWrapper.setMessageListener(telmerexAccess)
            telmerexWrapper.setNeonFileEventListener(telmerexBackend)
            telmerexWrapper.addCardEventListener(telmerexRegister)
            telmerexWrapper.setWalletListener(telmerexWallet)
        } catch (e: Exception) {
            throw RegisterEventsException()
        }
    }

    override suspend fun start(configuration: Configuration): StartResponse {
        try {
            registerHardwareEvents()
            // An SdkException thrown here is mapped by its status in the outer catch.
            telmerexWrapper.registerDevice(
                appId = configuration.mobileAppId,
                identity = configuration.userName,
                password = configuration.password,
                backendUrl = configuration.serverUrl
            )

            // An uninitialized wrapper does not stop the start: only an info entry with status
            // dontRegisterBackend is logged before enabling.
            if (!telmerexWrapper.isInitialized()) {
                logsRepository.saveInfoLogDefaultDirection(
                    ComponentType.SDK,
                    LogType.INFO,
                    "activateHardwareInterfaces",
                    mapOf("status" to "dontRegisterBackend")
                )
            }

            // This inner catch takes every exception from enable, including an SdkException. It
            // returns the addressing error text under the label
            // onSetLcProjectAddressingModeFailure, not a status-derived error.
            try {
                telmerexWrapper.enable()
            } catch (e: Exception) {
                return createErrorResponse(
                    "onSetLcProjectAddressingModeFailure",
                    SollaviaError(
                        SollaviaError.ErrorType.GENERAL_ERROR,
                        context.getString(R.string.activateAddressingError)
                    )
                )
            }
            // The activation's completion callback is empty, so its result has no effect on the
            // returned response.
            withContext(Dispatchers.Main) {
                telmerexAccess.activateKey(listOf(KeyType.PROJECT_MARKER), null, object : ActivateKeysDelegate {
                    override fun activateKeysComplete(response: SollaviaResponse) {
                    }
                })
            }
            logsRepository.saveInfoLogDefaultDirection(
                ComponentType.SDK,
                LogType.INFO,
                "startProcess",
                mapOf("status" to "sdkStartSuccessfully")
            )
        } catch (ex: Exception) {
            // Rethrown so coroutine cancellation propagates instead of becoming a
            // StartResponse.Error.
            if (ex is CancellationException) throw ex
            // RegisterEventsException gets the registerEventsFail text. SdkException gets its
            // status converted by toSollaviaError. Anything else gets the generic startFail text.
            return when (ex) {
                is RegisterEventsException -> {
                    createErrorResponse(
                        "onRegisterEventsFailure",
                        SollaviaError(
                            SollaviaError.ErrorType.GENERAL_ERROR,
                            context.getString(R.string.registerEventsFail)
                        )
                    )
                }
                is SdkException -> {
                    createErrorResponse("start", ex.status.toSollaviaError(null))
                }
                else -> {
                    createErrorResponse(
                        "start",
                        SollaviaError(
                            SollaviaError.ErrorType.GENERAL_ERROR,
                            context.getString(R.string.startFail)
                        )
                    )
                }
            }
        }
        // This Success carries no security value; StartInteractorImpl adds one from the anticlone
        // status.
        return StartResponse.Success()
    }
}
