package sdk.contract;

import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;

/**
 * Common contract for status with errors.
 */
public interface ErrorStatus {

    /**
     * True if status is failed.
     */
    boolean isFailed();

    /**
     * Error (if exists).
     */
    SdkError getError();

    /**
     * Error reason (if exists).
     */
    SdkErrorReason getReason();
}
