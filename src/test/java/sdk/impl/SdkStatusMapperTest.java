/*
 * Checks how SdkStatusMapper.toStatus turns an ErrorInfo into the reason attached to the returned
 * status. The reason helper wraps an error type and a numeric code into an ErrorInfo with a fixed
 * message and casts the resulting reason to SdkErrorInfo.
 */
package sdk.impl;

import static org.junit.Assert.assertEquals;

import app.telmerex.model.ResultStatus;

import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.model.ErrorCode;

import org.junit.Test;

public class SdkStatusMapperTest {

    private static SdkErrorInfo reason(ErrorInfo.ErrorType type, int code) {
        return (SdkErrorInfo) SdkStatusMapper.toStatus(SdkError.OK,
                new ErrorInfo(type, new ResultStatus(code, "x"))).getReason();
    }

    @Test
    public void backendAndCoreCodesMapToTheApisReasons() {
        // A backend timeout becomes the generic backend communication code, a core file-not-found
        // code becomes NEON_FILE_NOT_FOUND, and a remote backend error keeps its own number, 30001
        // here, unchanged.
        SdkErrorInfo timeout = reason(ErrorInfo.ErrorType.BACKEND_ERROR, ErrorCode.HTTP_TIMEOUT.b());
        assertEquals(SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR.getValue(), timeout.getErrorCode());
        SdkErrorInfo missing = reason(ErrorInfo.ErrorType.CORE_ERROR, ResultCode.FILE_NOT_FOUND.getCode());
        assertEquals(SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND, missing.getSdkError());
        SdkErrorInfo remote = reason(ErrorInfo.ErrorType.BACKEND_REMOTE_ERROR, 30001);
        assertEquals(30001, remote.getErrorCode());
    }
}
