package app.nfc;

import com.telmerex.mobile.sdk.error.ErrorCode;
import com.telmerex.mobile.sdk.error.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteEncoder;

/**
 * Stand-in for the Telmerex mobile SDK's LC response builder (an internal class of its core):
 * the JSON answer to an LC file command (app.filecommand,
 * app.nfc.OperationHandler): the operation with its result "OK", or "ERROR" with the error code,
 * its description and, where the failure names bytes, those bytes in Base64 ("errorData"). A failure
 * that is not an LC error is a GENERAL_ERROR.
 */
public final class ResponseFactory {
    private ResponseFactory() {
    }

    public static JSONObject createSuccess(String operation) throws JSONException {
        JSONObject response = new JSONObject();
        response.put("operation", operation);
        response.put("result", "OK");
        return response;
    }

    public static JSONObject createError(String operation, Exception e) {
        JSONObject response = new JSONObject();
        try {
            response.put("operation", operation);
            response.put("result", "ERROR");
            SdkException error = e instanceof SdkException ? (SdkException) e : null;
            response.put("errorCode", (error == null ? ErrorCode.GENERAL_ERROR : error.getErrorCode()).name());
            response.put("errorMessage", e.getLocalizedMessage());
            if (error != null && error.getData() != null) {
                response.put("errorData", ByteEncoder.encode(error.getData()));
            }
        } catch (Exception ignored) {
            // put fails only on a null name or a non-finite number, which none of these is
        }
        return response;
    }

    public static JSONObject build(String operation, Exception e) {
        return createError(operation, e);
    }
}
