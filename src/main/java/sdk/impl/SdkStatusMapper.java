/*
 * Turns an operation result code and an ErrorInfo into an SdkStatus that carries an SdkErrorInfo.
 * toStatus picks the reason type from the ErrorInfo's error type. For backend, core and plugin
 * errors it translates their own codes into SdkError values, while remote and HTTP errors keep
 * their raw codes. fromThrowable first builds an ErrorInfo from any throwable and then sends it
 * through toStatus.
 */
package sdk.impl;

import com.telmerex.mobile.sdk.F.m_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;
import app.telmerex.model.ResultStatus;
import sdk.contract.ErrorStatus;

public abstract class SdkStatusMapper {
    /**
     * Whether the returned status counts as successful depends only on operationError; info only
     * fills the reason. info.getError() is read for the description in every branch, so it must be
     * non-null even for OK.
     */
    public static ErrorStatus toStatus(SdkError operationError, ErrorInfo info) {
        SdkErrorReason.Type errorReason = SdkErrorReason.Type.OK;
        // This starting code is the fallback: the backend and core inner switches have no default,
        // so any code they leave unlisted keeps GENERAL_ERROR.
        int code = SdkErrorReason.SdkError.GENERAL_ERROR.getValue();

        switch (info.getErrorType()) {
            case OK:
                errorReason = SdkErrorReason.Type.OK;
                code = SdkErrorReason.SdkError.OK.getValue();
                break;
            // Remote and HTTP errors pass the raw code through. For these types, SdkErrorInfo's
            // getSdkError reports GENERAL_ERROR and its toString prints the plain number.
            case BACKEND_REMOTE_ERROR:
                errorReason = SdkErrorReason.Type.BACKEND_ERROR;
                code = info.getError().getCode();
                break;
            case BACKEND_HTTP_ERROR:
                errorReason = SdkErrorReason.Type.HTTP_ERROR;
                code = info.getError().getCode();
                break;
            case BACKEND_ERROR:
                // For SDK_ERROR reasons, code holds an SdkError value, which
                // SdkErrorInfo.getSdkError turns back into the enum with fromInt.
                errorReason = SdkErrorReason.Type.SDK_ERROR;
                final com.telmerex.mobile.sdk.model.ErrorCode errorBackend = com.telmerex.mobile.sdk.model.ErrorCode.a(info.getError().getCode());
                switch (errorBackend) {
                    // A backend OK that arrives under an error type is still reported as a general
                    // error.
                    case OK:
                    case UNKNOWN_OPERATION:
                        code = SdkErrorReason.SdkError.GENERAL_ERROR.getValue();
                        break;
                    case INVALID_BACKEND_PARAMETERS:
                        code = SdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR.getValue();
                        break;
                    // Every transport failure, including invalid responses and SSL pinning,
                    // collapses into one communication error.
                    case INVALID_RESPONSE:
                    case HTTP_NETWORK_PROBLEM:
                    case HTTP_SSL_PROBLEM:
                    case HTTP_TIMEOUT:
                    case HTTP_SSL_PINNING:
                        code = SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR.getValue();
                        break;
                }
                break;
            case CORE_ERROR:
                errorReason = SdkErrorReason.Type.SDK_ERROR;
                final com.telmerex.mobile.sdk.error.ResultCode errorCore = com.telmerex.mobile.sdk.error.ResultCode.fromCode(info.getError().getCode());
                // Example: a core code that resolves to FILE_NOT_FOUND gives type SDK_ERROR with
                // the NEON_FILE_NOT_FOUND value; a plugin FILE_NOT_FOUND maps to the same SDK
                // error.
                switch (errorCore) {
                    // Core OK and file or storage data problems are all reported as general
                    // errors.
                    case OK:
                    case GENERAL_ERROR:
                    case FILE_INVALID:
                    case FILE_CONVERSION_ERROR:
                    case INVALID_STORAGE_DATA:
                        code = SdkErrorReason.SdkError.GENERAL_ERROR.getValue();
                        break;
                    case WRONG_PARAMETER:
                        code = SdkErrorReason.SdkError.WRONG_PARAMETER.getValue();
                        break;
                    case WRONG_FILE_STATE:
                        code = SdkErrorReason.SdkError.NEON_FILE_IN_WRONG_STATE.getValue();
                        break;
                    case FILE_NOT_FOUND:
                        code = SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND.getValue();
                        break;
                    case READER_FOUND_REPORT_INVALID:
                        code = SdkErrorReason.SdkError.READER_FOUND_REPORT_INVALID.getValue();
                        break;
                    case SDK_NOT_REGISTERED:
                        code = SdkErrorReason.SdkError.SDK_NOT_REGISTERED.getValue();
                        break;
                    case INTERFACE_NOT_REGISTERED:
                        code = SdkErrorReason.SdkError.RF_INTERFACE_NOT_REGISTERED.getValue();
                        break;
                    case INTERFACE_NOT_ACTIVE:
                        code = SdkErrorReason.SdkError.RF_INTERFACE_NOT_ACTIVE.getValue();
                        break;
                    case INTERFACE_NOT_HW_ENABLED:
                        code = SdkErrorReason.SdkError.RF_INTERFACE_NOT_HW_ENABLED.getValue();
                        break;
                    case NOT_STARTED:
                        code = SdkErrorReason.SdkError.NOT_STARTED.getValue();
                        break;
                    case LC_MESSAGE_TO_BACKEND_QUEUE_FULL:
                        code = SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL.getValue();
                        break;
                    case DEVICE_STORAGE_FULL:
                        code = SdkErrorReason.SdkError.DEVICE_STORAGE_FULL.getValue();
                        break;
                }
                break;
            case PLUGIN_ERROR:
                errorReason = SdkErrorReason.Type.SDK_ERROR;
                final com.telmerex.mobile.sdk.E.h_2 errorPlugin = com.telmerex.mobile.sdk.E.h_2.a(info.getError().getCode());
                switch (errorPlugin) {
                    case INTERFACE_OVERLOAD:
                        code = SdkErrorReason.SdkError.RF_INTERFACE_OVERLOAD.getValue();
                        break;
                    case CONNECTION_FAILED_TIMEOUT:
                        code = SdkErrorReason.SdkError.CONNECTION_FAILED_TIMEOUT.getValue();
                        break;
                    case CONNECTION_FAILED_ABORTED_BY_APP:
                        code = SdkErrorReason.SdkError.CONNECTION_FAILED_ABORTED_BY_APP.getValue();
                        break;
                    case FILE_NOT_FOUND:
                        code = SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND.getValue();
                        break;
                    case LC_MESSAGE_QUEUE_FULL:
                        code = SdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FULL.getValue();
                        break;
                    case LC_SERVICE0_QUEUE_FULL:
                        code = SdkErrorReason.SdkError.PASSWORD_QUEUE_FULL.getValue();
                        break;
                    // Unlike the backend and core switches, this one sends unlisted plugin codes
                    // to an explicit general error.
                    default:
                        code = SdkErrorReason.SdkError.GENERAL_ERROR.getValue();
                        break;
                }
                break;
            // Error types without a case end here as SDK_ERROR with the general code; this
            // includes the GENERAL_ERROR type that fromThrowable builds.
            default:
                errorReason = SdkErrorReason.Type.SDK_ERROR;
                code = SdkErrorReason.SdkError.GENERAL_ERROR.getValue();
                break;
        }

        final SdkErrorInfo errorInfo = new SdkErrorInfo(errorReason, code, info.getError().getDescription());
        return new SdkStatus(operationError, errorInfo);
    }

    /**
     * @param error     the error type for this Exception, used for the return value
     * @param throwable the throwable to convert
     * @return a status object with the correct error type and error info
     */
    public static ErrorStatus fromThrowable(SdkError error, Throwable throwable) {
        // The throwable must be non-null: a null fails the instanceof test, and the getMessage
        // call after it then throws.
        ErrorInfo info = null;
        if (throwable instanceof m_2) {
            // This throwable type supplies a ready ErrorInfo through a(), which toStatus maps by
            // that info's own error type.
            info = ((m_2) throwable).a();
        } else {
            // A null or empty message falls back to GENERAL ERROR. For example, an
            // IllegalStateException built without a message gets that text, while a message of
            // timeout is kept as the description.
            String description = "GENERAL ERROR";
            if (throwable.getMessage() != null && throwable.getMessage().length() > 0) {
                description = throwable.getMessage();
            }

            ResultStatus status = new ResultStatus(1, description);
            // toStatus has no case for this error type, so the result is type SDK_ERROR with code
            // GENERAL_ERROR and this description.
            info = new ErrorInfo(ErrorInfo.ErrorType.GENERAL_ERROR, status);
        }

        return SdkStatusMapper.toStatus(error, info);
    }
}
