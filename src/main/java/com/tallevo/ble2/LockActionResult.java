package com.tallevo.ble2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The result of a lock action
 */
public class LockActionResult {
    /**
     * Type of the result
     */
    public final @ResultType String result;
    /**
     * Mutable; toString() replaces null with "".
     */
    public @ErrorString String errorString;


    /**
     * Source retention only: these annotations guide lint checks and are not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorString{
        /**
         * The timeout was met before the response was received
         */
        String TIMEOUT = "TIMEOUT";

        /**
         * Something went wrong, but we don't know what
         */
        String UNKNOWN_ERROR = "UNKNOWN_ERROR";
        /**
         * No lock status response was received
         */
        String NO_LOCK_STATUS_ERROR = "NO_LOCK_STATUS_ERROR";

        /**
         * No response to the operate command was received
         */
        String NO_OPERATE_COMMAND_RESPONSE_ERROR = "NO_OPERATE_COMMAND_RESPONSE_ERROR";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultType{
        /**
         * Success
         */
        String SUCCESS_NO_ISSUES = "SUCCESS_NO_ISSUES";

        /**
         * Success, but the lock needs calibration
         */
        String SUCCESS_NEEDS_CALIBRATION = "SUCCESS_NEEDS_CALIBRATION";

        /**
         * The lock action failed
         */
        String FAILED = "FAILED";
    }

    /**
     * Package-private, so only this package creates results.
     */
    LockActionResult(@ResultType String result, @ErrorString String errorString) {
        this.result = result;
        this.errorString = errorString;
    }

    public String getStringForLogging() {
        // result must be non-null; a switch on a null String throws NullPointerException.
        switch (result) {
            case ResultType.SUCCESS_NO_ISSUES:
                return "Success";
            case ResultType.SUCCESS_NEEDS_CALIBRATION:
            case ResultType.FAILED:
                // Calibration and failure results prefer the error text, falling back to the
                // result name when it is null or empty.
                return !TextUtils.isEmpty(errorString)
                        ? errorString
                        : result;
            default:
                return result;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // This changes the field, so errorString is never null after the first toString() call.
        if (errorString == null) {
            errorString = "";
        }
        return result + " " + errorString;
    }

    public interface ResultCallback {
        void onLockActionResult(LockAction action, LockActionResult result);
    }
}
