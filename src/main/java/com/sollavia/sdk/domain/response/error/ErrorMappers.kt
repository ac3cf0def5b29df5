/*
 * Turns an ErrorStatus from the SDK into one of three domain error values, each pairing an
 * ErrorType with a readable text. Each mapper branches first on the kind of reason. SDK_ERROR
 * reasons are looked up by their sdkError value, while BACKEND_ERROR and HTTP_ERROR reasons share
 * one table keyed by the numeric errorCode. toWalletError first checks the top-level error field
 * for two wallet values and only then does the reason lookup. Matched cases get a fixed text and
 * drop the incoming message; anything unmatched becomes GENERAL_ERROR carrying a fallback message.
 */
package com.sollavia.sdk.domain.response.error

import com.telmerex.mobile.sdk.api.types.SdkError
import com.telmerex.mobile.sdk.api.types.SdkErrorReason
import sdk.contract.ErrorStatus

/**
 * Maps SDK ErrorStatus response to domain SollaviaError type
 */
fun ErrorStatus.toSollaviaError(message: String?): SollaviaError {
    // The fallback text comes only from the message argument, never from the reason's own message:
    // a null argument gives General error even when the reason carries a message. Only the
    // GENERAL_ERROR fallbacks below read it.
    val defaultMsg = message ?: "General error"

    // Binding reason to a local val lets the branches below read its fields without further null
    // handling, and a missing reason returns GENERAL_ERROR before any lookup is tried.
    val reason = reason ?: return SollaviaError(
        type = SollaviaError.ErrorType.GENERAL_ERROR,
        text = defaultMsg,
    )

    // The outer when chooses the lookup table by reason.type. Any type other than SDK_ERROR,
    // BACKEND_ERROR or HTTP_ERROR goes straight to the final else.
    return when (reason.type) {

        // Each listed sdkError value maps onto the ErrorType of the same meaning with a fixed
        // text. RF_INTERFACE_NOT_ACTIVE, RF_INTERFACE_OVERLOAD and RF_INTERFACE_NOT_HW_ENABLED
        // have no branch here, so they reach the else and become GENERAL_ERROR, whereas
        // toRegisterError gives them their own types.
        SdkErrorReason.Type.SDK_ERROR -> when (reason.sdkError) {
            // OK still produces a SollaviaError, of type OK. Callers must check the type before
            // treating the result as a failure.
            SdkErrorReason.SdkError.OK -> SollaviaError(
                type = SollaviaError.ErrorType.OK,
                text = "Signals success (no error)",
            )

            SdkErrorReason.SdkError.GENERAL_ERROR -> SollaviaError(
                type = SollaviaError.ErrorType.GENERAL_ERROR,
                text = "SDK has detected an error",
            )

            SdkErrorReason.SdkError.WRONG_PARAMETER -> SollaviaError(
                type = SollaviaError.ErrorType.WRONG_PARAMETER,
                text = "SDK can not handle the parameter",
            )

            SdkErrorReason.SdkError.NOT_STARTED -> SollaviaError(
                type = SollaviaError.ErrorType.NOT_STARTED,
                text = "SDK has not been started",
            )

            // The NEON_FILE values lose the NEON prefix in the domain, becoming FILE_NOT_FOUND and
            // FILE_IN_WRONG_STATE.
            SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND -> SollaviaError(
                type = SollaviaError.ErrorType.FILE_NOT_FOUND,
                text = "The TELMEREX neon file was not found",
            )

            SdkErrorReason.SdkError.NEON_FILE_IN_WRONG_STATE -> SollaviaError(
                type = SollaviaError.ErrorType.FILE_IN_WRONG_STATE,
                "The TELMEREX neon file has a wrong state (e.g. not activated)",
            )

            SdkErrorReason.SdkError.RF_INTERFACE_NOT_REGISTERED -> SollaviaError(
                type = SollaviaError.ErrorType.INTERFACE_NOT_REGISTERED,
                text = "The RF interface is not registered for this LC Mobile App ID",
            )

            SdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR -> SollaviaError(
                type = SollaviaError.ErrorType.BACKEND_CONFIG_ERROR,
                text = "The back-end detected a configuration error",
            )

            SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR -> SollaviaError(
                type = SollaviaError.ErrorType.BACKEND_COMMUNICATION_ERROR,
                text = "The back-end had a communication error",
            )

            SdkErrorReason.SdkError.SDK_NOT_REGISTERED -> SollaviaError(
                type = SollaviaError.ErrorType.SDK_NOT_REGISTERED,
                text = "The SDK is not registered to TELMEREX Connect",
            )

            // The three queue-full values map to separate types, so a caller can tell which queue
            // is full without parsing the text.
            SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FULL -> SollaviaError(
                type = SollaviaError.ErrorType.LC_MESSAGE_QUEUE_FULL,
                text = "The SDK Queue for LC Message is full.",
            )

            SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL -> SollaviaError(
                type = SollaviaError.ErrorType.LC_MESSAGE_QUEUE_BACKEND_FULL,
                text = "The SDK Queue for LC Message for Backend is full.",
            )

            SdkErrorReason.SdkError.PASSWORD_QUEUE_FULL -> SollaviaError(
                type = SollaviaError.ErrorType.PASSWORD_QUEUE_FULL,
                text = "The SDK Queue for Passwords is full.",
            )

            SdkErrorReason.SdkError.DEVICE_STORAGE_FULL -> SollaviaError(
                type = SollaviaError.ErrorType.DEVICE_STORAGE_FULL,
                text = "The storage on the device is full.",
            )

            else -> {
                // Any sdkError value not listed above ends here, with defaultMsg as its text.
                SollaviaError(
                    type = SollaviaError.ErrorType.GENERAL_ERROR,
                    text = defaultMsg,
                )
            }
        }

        // BACKEND_ERROR and HTTP_ERROR share this table, so a given errorCode yields the same
        // result whichever of the two types reported it. Branches are tried top to bottom, but no
        // code appears twice, so their order does not change the result. For example, HTTP_ERROR
        // with errorCode 49018 is found in the list and yields NOT_ALLOWED_REQUEST.
        SdkErrorReason.Type.BACKEND_ERROR, SdkErrorReason.Type.HTTP_ERROR,
        -> when (reason.errorCode) {
            in listOf(
                49005,
                49018,
                49025,
                40013,
            ),
            -> SollaviaError(
                type = SollaviaError.ErrorType.NOT_ALLOWED_REQUEST,
                text = "The user is not allowed to execute this request - only the Techuser which was created and displayed when creating the according MobileApp in ControlCenter is valid.",
            )

            // 49001 reuses SDK_NOT_REGISTERED, the same type produced by the SDK-side
            // SDK_NOT_REGISTERED value, so the two sources differ only in their text.
            49001 -> SollaviaError(
                type = SollaviaError.ErrorType.SDK_NOT_REGISTERED,
                "The registered mobile app instance could not be found in the system.",
            )

            // The same code 49035 maps to UNREGISTER_USER here but to INIT_REGISTRATION_NOT_FOUND
            // in toRegisterError.
            49035 -> SollaviaError(
                type = SollaviaError.ErrorType.UNREGISTER_USER,
                text = "No initiated registration found. InitiateRegistration must be called before the register call.",
            )

            // 80011 and 89100 map to the same types and texts in toRegisterError as well.
            80011 -> SollaviaError(
                type = SollaviaError.ErrorType.INTERNAL_SERVER_ERROR,
                text = "Internal Server Error: The data queued for the sync is too large to be serialized and cannot be sent. Please contact support.",
            )

            89100 -> SollaviaError(
                type = SollaviaError.ErrorType.UNEXPECTED_ERROR,
                text = "Unexpected error - please contact TELMEREX Support.",
            )

            else -> {
                // Any unlisted code, for example 12345, ends here. If the message argument was
                // null, the text is General error.
                SollaviaError(
                    type = SollaviaError.ErrorType.GENERAL_ERROR,
                    text = defaultMsg,
                )
            }
        }

        else -> {
            // Reason types other than the three handled above are not inspected any further.
            SollaviaError(
                type = SollaviaError.ErrorType.GENERAL_ERROR,
                text = defaultMsg,
            )
        }
    }
}

/**
 * Maps SDK ErrorStatus response to domain RegisterError type
 */
fun ErrorStatus.toRegisterError(): RegisterError {
    // Here the fallback text is the reason's own message rather than a parameter, and it becomes
    // General error when that message is null.
    val defaultMsg = this.reason.message ?: "General error"

    // The split is the same as in toSollaviaError. The SDK_ERROR table also covers the three
    // RF_INTERFACE states, and the code table adds registration-specific codes.
    return when (this.reason.type) {
        SdkErrorReason.Type.SDK_ERROR -> when (this.reason.sdkError) {
            SdkErrorReason.SdkError.OK -> RegisterError(
                type = RegisterError.ErrorType.OK,
                text = "Signals success (no error)",
            )

            SdkErrorReason.SdkError.GENERAL_ERROR -> RegisterError(
                type = RegisterError.ErrorType.GENERAL_ERROR,
                text = "SDK has detected an error",
            )

            SdkErrorReason.SdkError.WRONG_PARAMETER -> RegisterError(
                type = RegisterError.ErrorType.WRONG_PARAMETER,
                text = "SDK can not handle the parameter",
            )

            SdkErrorReason.SdkError.NOT_STARTED -> RegisterError(
                type = RegisterError.ErrorType.NOT_STARTED,
                text = "SDK has not been started",
            )

            SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND -> RegisterError(
                type = RegisterError.ErrorType.FILE_NOT_FOUND,
                text = "The TELMEREX neon file was not found",
            )

            SdkErrorReason.SdkError.NEON_FILE_IN_WRONG_STATE -> RegisterError(
                type = RegisterError.ErrorType.FILE_IN_WRONG_STATE,
                text = "The TELMEREX neon file has a wrong state (e.g. not activated)",
            )

            // These three RF interface values get their own RegisterError types. toSollaviaError
            // sends them to GENERAL_ERROR.
            SdkErrorReason.SdkError.RF_INTERFACE_NOT_ACTIVE -> RegisterError(
                type = RegisterError.ErrorType.INTERFACE_NOT_ACTIVE,
                text = "The RF interface is not active",
            )

            SdkErrorReason.SdkError.RF_INTERFACE_OVERLOAD -> RegisterError(
                type = RegisterError.ErrorType.INTERFACE_OVERLOAD,
                text = "The RF interface is started too frequently",
            )

            SdkErrorReason.SdkError.RF_INTERFACE_NOT_HW_ENABLED -> RegisterError(
                type = RegisterError.ErrorType.INTERFACE_NOT_HW_ENABLED,
                text = "The RF interface has been disabled by the user",
            )

            SdkErrorReason.SdkError.RF_INTERFACE_NOT_REGISTERED -> RegisterError(
                type = RegisterError.ErrorType.INTERFACE_NOT_REGISTERED,
                text = "The RF interface is not registered for this LC Mobile App ID",
            )

            SdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR -> RegisterError(
                type = RegisterError.ErrorType.BACKEND_CONFIG_ERROR,
                text = "The back-end detected a configuration error",
            )

            SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR -> RegisterError(
                type = RegisterError.ErrorType.BACKEND_COMMUNICATION_ERROR,
                text = "The back-end had a communication error",
            )

            SdkErrorReason.SdkError.SDK_NOT_REGISTERED -> RegisterError(
                type = RegisterError.ErrorType.SDK_NOT_REGISTERED,
                text = "The SDK is not registered to TELMEREX Connect",
            )

            SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FULL -> RegisterError(
                type = RegisterError.ErrorType.LC_MESSAGE_QUEUE_FULL,
                text = "The SDK Queue for LC Message is full.",
            )

            SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL -> RegisterError(
                type = RegisterError.ErrorType.LC_MESSAGE_QUEUE_BACKEND_FULL,
                text = "The SDK Queue for LC Message for Backend is full.",
            )

            SdkErrorReason.SdkError.PASSWORD_QUEUE_FULL -> RegisterError(
                type = RegisterError.ErrorType.PASSWORD_QUEUE_FULL,
                text = "The SDK Queue for Passwords is full.",
            )

            SdkErrorReason.SdkError.DEVICE_STORAGE_FULL -> RegisterError(
                type = RegisterError.ErrorType.DEVICE_STORAGE_FULL,
                text = "The storage on the device is full.",
            )

            else -> {
                RegisterError(
                    type = RegisterError.ErrorType.GENERAL_ERROR,
                    text = defaultMsg,
                )
            }
        }

        // Several codes share one type. 46011, 66400 and 49034 all yield MOBILE_APP_ID_NO_EXISTS,
        // each with a different text, so only the text tells them apart.
        SdkErrorReason.Type.BACKEND_ERROR, SdkErrorReason.Type.HTTP_ERROR,
        -> when (this.reason.errorCode) {
            in listOf(
                49005,
                49018,
                49025,
                40013,
            ),
            -> RegisterError(
                type = RegisterError.ErrorType.NOT_ALLOWED_REQUEST,
                text = "The user is not allowed to execute this request - only the Techuser which was created and displayed when creating the according MobileApp in ControlCenter is valid.",
            )

            49001 -> RegisterError(
                type = RegisterError.ErrorType.SDK_NOT_REGISTERED,
                text = "The registered mobile app instance could not be found in the system.",
            )

            46011 -> RegisterError(
                type = RegisterError.ErrorType.MOBILE_APP_ID_NO_EXISTS,
                text = "A mobile app with the passed mobileAppId does not exist.",
            )

            49013 -> RegisterError(
                type = RegisterError.ErrorType.EMAIL_IS_NOT_VALID,
                text = "The provided email address is not valid code Reason",
            )

            // For 66300, 69400 and 69402, the reason's message is appended after the fixed text,
            // so its detail is kept. Every other coded branch discards that message.
            66300 -> RegisterError(
                type = RegisterError.ErrorType.PARAMETERS_INVALID,
                text = "The input parameters could not be successfully verified. Please recheck the request parameters.  " + this.reason.message,
            )

            66400 -> RegisterError(
                type = RegisterError.ErrorType.MOBILE_APP_ID_NO_EXISTS,
                text = "A mobile app with the passed mobileAppId does not exist in your company.",
            )

            69100 -> RegisterError(
                type = RegisterError.ErrorType.CUSTOM_REGISTRATION_ERROR,
                text = "The registration failed as the request was made with a confirmation method other than NONE,but a PrepareCustomRegistration call was issued before, so only NONE is allowed.",
            )

            69400 -> RegisterError(
                type = RegisterError.ErrorType.SMS_TOKEN_COULD_NOT_BE_SENT,
                text = "The SMS with the registration token could not be sent.  " + this.reason.message,
            )

            69402 -> RegisterError(
                type = RegisterError.ErrorType.EMAIL_TOKEN_COULD_NOT_BE_SENT,
                text = "The email with the registration token could not be sent. " + this.reason.message,
            )

            49034 -> RegisterError(
                type = RegisterError.ErrorType.MOBILE_APP_ID_NO_EXISTS,
                text = "The corresponding mobile app registration does not exist.",
            )

            49010 -> RegisterError(
                type = RegisterError.ErrorType.WRONG_TOKEN_PROVIDER,
                text = "Wrong registration token provided; registration denied.",
            )

            69002 -> RegisterError(
                type = RegisterError.ErrorType.TOO_MANY_WRONG_REG_ATTEMPTS,
                text = "Too many wrong registration attempts. Registration is only possible after a new InitiateRegistration call.",
            )

            40003 -> RegisterError(
                type = RegisterError.ErrorType.MISSING_PARAMETERS,
                text = "A valid publicRegistrationId of type phone, email or custom must be provided.",
            )

            89100 -> RegisterError(
                type = RegisterError.ErrorType.UNEXPECTED_ERROR,
                text = "Unexpected error - please contact TELMEREX Support.",
            )

            80011 -> RegisterError(
                type = RegisterError.ErrorType.INTERNAL_SERVER_ERROR,
                text = "Internal Server Error: The data queued for the sync is too large to be serialized and cannot be sent. Please contact support.",
            )

            // 49035 comes last, but no code repeats, so its position does not matter. Here it
            // yields INIT_REGISTRATION_NOT_FOUND.
            49035 -> RegisterError(
                type = RegisterError.ErrorType.INIT_REGISTRATION_NOT_FOUND,
                text = "No initiated registration found - InitiateRegistration must be called before the register call.",
            )

            else -> {
                // Unlisted codes fall back to GENERAL_ERROR with the reason's message. For
                // example, code 12345 with a null reason message gives the text General error.
                RegisterError(
                    type = RegisterError.ErrorType.GENERAL_ERROR,
                    text = defaultMsg,
                )
            }
        }

        else -> {
            RegisterError(
                type = RegisterError.ErrorType.GENERAL_ERROR,
                text = defaultMsg,
            )
        }
    }
}

/**
 * Maps SDK ErrorStatus response to domain WalletError type
 */
fun ErrorStatus.toWalletError(message: String?): WalletError {
    // The fallback text prefers the caller's message, then the reason's message, then General
    // error. For example, a null argument with a reason message of Timeout gives Timeout.
    val defaultMsg = message ?: this.reason.message ?: "General error"

    // The top-level error field is checked before the reason, so WALLET_PROVISIONING_FAILED or
    // GET_CREDENTIAL_INFO_FAILED wins whatever the reason holds.
    return when (this.error) {

        SdkError.WALLET_PROVISIONING_FAILED -> WalletError(
            type = WalletError.ErrorType.WALLET_PROVISIONING_FAILED,
            text = "Call prepareWalletProvisioning was not completed successfully",
        )

        SdkError.GET_CREDENTIAL_INFO_FAILED -> WalletError(
            type = WalletError.ErrorType.GET_CREDENTIAL_INFO_FAILED,
            text = "Call getCredentialInfo was not completed successfully",
        )

        else -> {
            // Only backend and HTTP reasons are looked up by code here. An SDK_ERROR reason gets
            // no per-value lookup and ends as GENERAL_ERROR in the last else.
            when (this.reason.type) {
                SdkErrorReason.Type.BACKEND_ERROR, SdkErrorReason.Type.HTTP_ERROR,
                -> when (this.reason.errorCode) {
                    // None of the wallet codes appear in the other two mappers. For example, 49001
                    // here falls to GENERAL_ERROR rather than SDK_NOT_REGISTERED.
                    49065 -> WalletError(
                        type = WalletError.ErrorType.APP_NOT_ALLOWED_TO_ADD_CREDENTIAL,
                        text = "The requesting mobile app is not allowed to add this credential.",
                    )

                    45993 -> WalletError(
                        type = WalletError.ErrorType.PROBLEM_READING_CARD,
                        text = "There was a problem while reading the card from the DB.",
                    )

                    45995 -> WalletError(
                        type = WalletError.ErrorType.PROBLEM_STORING_CARD,
                        text = "There was a problem while storing the card bundle in the DB.",
                    )

                    45114 -> WalletError(
                        type = WalletError.ErrorType.REGISTERED_MOBILE_APP_IS_NOT_LISTED_ALLOWED,
                        text = "The registered mobile app is not listed as allowed supportedMobileAppIds.",
                    )

                    45997 -> WalletError(
                        type = WalletError.ErrorType.FAILED_REGISTER_PROVISIONING,
                        text = "Failed to register provisioning with Google.",
                    )

                    45112 -> WalletError(
                        type = WalletError.ErrorType.CREDENTIAL_UNAVAILABLE_MIGHT_BE_BLOCKED,
                        text = "The credential is currently unavailable and might be blocked by another process. Please try again later.",
                    )

                    69901 -> WalletError(
                        type = WalletError.ErrorType.REFERENCED_CREDENTIAL_NOT_FOUND,
                        text = "The referenced credential could not be found.",
                    )

                    45987 -> WalletError(
                        type = WalletError.ErrorType.KEY_SET_DELETED_CREDENTIAL_NOT_ENCRYPTED,
                        text = "Mobile Key Set was deleted (forced) and therefore credential cannot be encrypted.",
                    )

                    // 45998 is the only coded branch whose text is defaultMsg. It passes the
                    // caller's or the reason's message through under its own type instead of
                    // GENERAL_ERROR.
                    45998 -> WalletError(
                        type = WalletError.ErrorType.ISSUE_SPECIFIED_IN_DESCRIPTION,
                        text = defaultMsg,
                    )

                    else -> {
                        // Unlisted backend or HTTP codes keep the fallback text under
                        // GENERAL_ERROR.
                        WalletError(
                            type = WalletError.ErrorType.GENERAL_ERROR,
                            text = defaultMsg,
                        )
                    }
                }

                else -> {
                    WalletError(
                        type = WalletError.ErrorType.GENERAL_ERROR,
                        text = defaultMsg,
                    )
                }
            }
        }
    }
}
