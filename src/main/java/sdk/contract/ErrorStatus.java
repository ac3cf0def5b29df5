package sdk.contract;

import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;

/**
 * Common contract for status with errors.
 */
public interface ErrorStatus {

    /**
     * True if the operation succeeded.
     */
    boolean isSuccessful();

    /**
     * Error (if exists).
     */
    SdkError getError();

    /**
     * Error reason (if exists).
     */
    SdkErrorReason getReason();
}
