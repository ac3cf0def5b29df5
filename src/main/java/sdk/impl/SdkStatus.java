package sdk.impl;

import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;
import sdk.contract.ErrorStatus;

/**
 * Represents a status message from an operation.
 * Always indicates the success or failure of an operation.
 */
public final class SdkStatus implements ErrorStatus {
    /**
     * error alone decides success; reason only explains it and is never consulted by isSuccessful.
     */
    private SdkError error;
    private SdkErrorReason reason;

    public SdkStatus(SdkError error, SdkErrorReason reason) {
        this.error = error;
        this.reason = reason;
    }

    /**
     * Returns the reason of the operation status.
     *
     * @return the reason of the operation status
     */
    @Override
    public SdkErrorReason getReason() {
        return this.reason;
    }

    /**
     * Indicates that the operation has succeeded.
     *
     * @return true if the error code is OK. False otherwise.
     */
    @Override
    public boolean isSuccessful() {
        // Enum constants are singletons, so == compares the value. A null error counts as failure.
        return (this.error == SdkError.OK);
    }

    /**
     * Returns the error code of the operation.
     *
     * @return the error code of the operation
     */
    @Override
    public SdkError getError() {
        return this.error;
    }

    /**
     * Returns an informative string with the object data
     */
    @Override
    public String toString() {
        // Prints the error, then the reason through its own toString.
        return "TELMEREX Mobile SDK status, status: " + this.error + " " + this.reason;
    }
}
