package http2;

import com.telmerex.mobile.sdk.F.m_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import app.telmerex.model.ResultStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various utility methods to hide some of the commonly used details.
 */
public abstract class SdkUtils {


    /**
     * Parse the passed JSON string and return it as a <c>JSONObject</c>.
     * Any problem that occurs due to invalid JSON leads to an empty object.
     *
     * @param payload the payload (JSON) to be parsed
     * @return the <c>JSONObject</c> representing the payload
     */
    public static JSONObject parseJsonOrEmpty(String payload) {
        // Any JSON syntax error yields an empty object, so callers detect bad input only through
        // missing keys.
        try {
            return new JSONObject(payload);
        } catch (JSONException ex) {
            return new JSONObject();
        }
    }

    /**
     * Create error info with the specified error type and the result status
     * derived from the provided exception.
     *
     * @param errorType the error type for the error info
     * @param ex        the exception from which all the necessary information is derived
     * @return new error info for errorType holding the status derived from the exception
     */
    public static ErrorInfo mapException(
            ErrorInfo.ErrorType errorType,
            Throwable ex) {

        // Matching runs on the fully qualified class name, case-insensitive, and order matters:
        // ssl before timeout before the generic net check. javax.net.ssl.SSLHandshakeException
        // maps to HTTP_SSL_PROBLEM, java.net.SocketTimeoutException to HTTP_TIMEOUT, and
        // java.net.UnknownHostException to HTTP_NETWORK_PROBLEM.
        String className = ex.getClass().getName();
        ResultStatus resultStatus;
        // An a_2 is checked first and keeps its existing status instead of being reclassified.
        if (ex instanceof com.telmerex.mobile.sdk.connection.ConnectionException) {
            resultStatus = ((com.telmerex.mobile.sdk.connection.ConnectionException) ex).getErrorInfo().getError();
        } else if (className.matches("(?i).*net.*ssl.*")) {
            resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_SSL_PROBLEM.b(), ex.getLocalizedMessage());
        } else if (className.matches("(?i).*net.*timeout.*")) {
            resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_TIMEOUT.b(), ex.getLocalizedMessage());
        } else if (className.matches("(?i).*net.*")) {
            resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_NETWORK_PROBLEM.b(), ex.getLocalizedMessage());
        } else {
            // just in case we do not get a nicely organized exception
            resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.GENERAL_ERROR.b(),
                    ex.getLocalizedMessage());
        }

        return new ErrorInfo(errorType, resultStatus);
    }

    /**
     * Convenience method to create a backend error exception for an error code
     * and <c>message</c>.
     *
     * @param code    the code to be used (as value for the <c>ResultStatus</c>)
     * @param message the message to be used (user readable) used for the <c>ResultStatus</c>
     * @return the exception with the specified error code and message
     */
    public static com.telmerex.mobile.sdk.connection.ConnectionException backendError(com.telmerex.mobile.sdk.model.ErrorCode code, String message) {
        ErrorInfo info = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR, new ResultStatus(code.b(), message));
        return new com.telmerex.mobile.sdk.connection.ConnectionException(info);
    }

    /**
     * Convenience method to wrap an exception occurred when processing a backend
     * response (categorized as <c>BACKEND_ERROR</c>).
     *
     * @param throwable the throwable to be wrapped
     * @return a new exception wrapping <c>throwable</c> with <c>GENERAL_ERROR</c>.
     */
    public static com.telmerex.mobile.sdk.connection.ConnectionException wrapException(Throwable throwable) {

        // The original throwable stays attached as the cause; the status message is whatever
        // getLocalizedMessage returns, which may be null.
        return new com.telmerex.mobile.sdk.connection.ConnectionException(new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR,
                new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.GENERAL_ERROR.b(), throwable.getLocalizedMessage())),
                throwable);
    }

    /**
     * Wrap the provided SDK exception, reusing its error info.
     *
     * @param throwable the exception to be wrapped
     * @return new exception holding the error info of the provided exception
     */
    public static com.telmerex.mobile.sdk.connection.ConnectionException fromErrorResponse(m_2 throwable) {
        // The error info is reused unchanged, and the given exception becomes the cause.
        return new com.telmerex.mobile.sdk.connection.ConnectionException(throwable.a(), throwable);
    }


    /**
     * Parse the status from the provided JSON object.
     *
     * @param json the JSON object received from the TS
     * @return the status received from the TS
     */
    public static ResultStatus parseStatus(JSONObject json) {
        try {
            // A missing or non-object "status" yields an INVALID_RESPONSE status instead of an
            // exception.
            JSONObject statusJson = json.getJSONObject("status");
            return new ResultStatus(statusJson);
        } catch (JSONException ex) {
            return new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.INVALID_RESPONSE.b(), "Invalid response (missing status)");
        }
    }

    /**
     * Capitalize the first char of the provided string.
     *
     * @param value the original string
     * @return converted string (capitalized first char)
     */
    public static String capitalize(String value) {
        if (value != null && value.length() != 0) {
            // Locale.ENGLISH keeps the result independent of the device locale's casing rules. For
            // example, "status" becomes "Status"; null and "" are returned unchanged.
            return value.substring(0, 1).toUpperCase(Locale.ENGLISH) + value.substring(1);
        } else {
            return value;
        }
    }

    /**
     * Extract a named object from the <c>src</c>.
     *
     * @param name the name of the element to be used during the retrieval
     * @param src  the src object from which the object is to be retrieved
     * @return the named object contained in <c>src</c>
     * @throws JSONException thrown on any problem during retrieval
     */
    public static JSONObject getNamedObject(String name, JSONObject src) throws JSONException {
        if (name == null || name.length() == 0) {
            throw new JSONException("Name must not be empty or null");
        }

        // Throws JSONException when the key is missing or its value is not an object.
        return src.getJSONObject(name);
    }

    /**
     * Wrap the passed content as a named object; this is commonly used with the
     * request and response sent to the backend.
     *
     * @param name  the name to be used during creation
     * @param value the content value
     * @return the wrapped content, e.g. { name : value }
     * @throws JSONException is thrown if <c>name</c> is empty or <c>null</c>
     */
    public static JSONObject wrapNamed(String name, JSONObject value) throws JSONException {
        if (name == null || name.length() == 0) {
            throw new JSONException("Name must not be empty or null");
        }

        JSONObject ret = new JSONObject();
        // Under org.json, a null value removes the key, giving an empty object.
        ret.put(name, value);

        return ret;
    }


    /**
     * The code is compared against 30000: 29999 gives a difference of 1 and returns true, while
     * 30000 gives 0 and returns false; any negative code returns true.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Indicates if the code of the provided result is below <c>TIMEOUT</c>.
     *
     * @param result the result to be checked
     * @return <c>true</c> if within timeout; <c>false</c> otherwise
     */
    public static boolean isWithinTimeout(ResultStatus result) {
        int now = result.getCode();
        int diff = TIMEOUT - now;
        return diff > 0;
    }
}
