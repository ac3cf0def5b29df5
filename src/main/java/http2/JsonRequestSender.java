package http2;

import android.os.Handler;
import android.os.Looper;

import com.telmerex.mobile.sdk.base.ErrorInfo;

import app.telmerex.model.ResultStatus;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

import task.RequestTask;

/**
 * Sends JSON content to a given backend server using a
 * {@link SecureHttpConnector}.
 */
public class JsonRequestSender {

    /**
     * Each sender is bound to one connector and one callback and delivers exactly one result per
     * request.
     */
    private final SecureHttpConnector connector; // secure connector for accessing the backend server
    private final RequestTask callback; // callback to be invoked with the result from the backend server


    /**
     * Create a new sender for the provided connector.
     *
     * @param connector the connector to be used
     * @param callback  the callback receiving the result
     */
    public JsonRequestSender(SecureHttpConnector connector, RequestTask callback) {
        this.connector = connector;
        this.callback = callback;
    }

    /**
     * Read the response code
     *
     * @param con the HTTP connection
     * @return the response code, if available or 999, if response
     * code is not available.
     */
    private int readResponseCode(HttpsURLConnection con) {
        try {
            int responseCode = con.getResponseCode();
            // -1 means the reply was not valid HTTP. Both that case and any exception map to 999,
            // which is never 200, so parseResponse rejects the request with code 999.
            return responseCode != -1 ? responseCode : 999;
        } catch (Exception e) {
            return 999;
        }
    }

    /**
     * Convenience method to read the content of a <c>Reader</c> into a string.
     */
    private String readFully(Reader reader) {
        // "\\A" matches only at the start of input, so next() returns the whole stream as one
        // token; an empty stream yields "".
        Scanner scanner = new Scanner(reader).useDelimiter("\\A");
        try {
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            scanner.close();
        }
    }

    /**
     * Open a POST connection to the given URL and write the request, wrapped
     * as the named object "&lt;responseName&gt;Request", as its content.
     *
     * @param url          absolute URL to the service
     * @param responseName the API method name used to name the request envelope
     * @param request      the request to be issued to the target
     * @return the prepared connection
     * @throws com.telmerex.mobile.sdk.connection.ConnectionException thrown if the request cannot be prepared or written;
     *                                    holds the error info that caused the exception
     *                                    <p>
     *                                    Class internal method
     */
    private HttpsURLConnection postJson(String url, String responseName, JSONObject request)
            throws com.telmerex.mobile.sdk.connection.ConnectionException {
        HttpsURLConnection target;

        final String contentType = "application/json; charset=utf-8";

        try {
            target = connector.openConnection2(url);
            target.setRequestMethod("POST");
            target.setDoOutput(true);
            target.setDoInput(true);

            target.setRequestProperty("Content-Type", contentType);
            connector.addAuthorization(target);
            connector.addUserAgent(target);

            // Wrap the data into the "named request" envelope
            final JSONObject data = SdkUtils.wrapNamed(responseName + "Request", request);

            // Send JSON data
            final OutputStream os = target.getOutputStream();
            try {
                // UTF-8 here must match the charset declared in Content-Type.
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(data.toString());
                writer.flush();
                writer.close();
            } finally {
                os.close();
            }
        } catch (IOException | JSONException exception) {
            final String message = String.format("Problem preparing request: '%s'", exception.getLocalizedMessage());

            // Wrap the exception into an SDK exception
            ErrorInfo errorInfo;
            if (exception instanceof IOException) {
                ResultStatus resultStatus;
                // SSLHandshakeException is itself an IOException, so it is tested first and maps
                // to HTTP_SSL_PINNING with its raw message. Other I/O errors map to
                // HTTP_NETWORK_PROBLEM under BACKEND_ERROR, and JSON errors map to GENERAL_ERROR
                // under BACKEND_HTTP_ERROR.
                if (exception instanceof SSLHandshakeException) {
                    resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_SSL_PINNING.b(), exception.getLocalizedMessage());
                } else {
                    resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.HTTP_NETWORK_PROBLEM.b(), message);
                }
                errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR, resultStatus);
            } else {
                ResultStatus resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.GENERAL_ERROR.b(), message);
                errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_HTTP_ERROR, resultStatus);
            }

            throw new com.telmerex.mobile.sdk.connection.ConnectionException(errorInfo);
        }

        return target;
    }

    /**
     * Issues the actual request. Exceptions are transferred into the <c>Result2</c> value
     * and delivered using {@link #deliver} to the original caller.
     *
     * @param url     the URL receiving the request
     * @param request the request to be sent to the URL
     * @param handler the handler to be used when asynchronously operating (i.e. asynch HTTP request)
     */
    private void executeRequest(String url, JSONObject request, Handler handler) {
        Result2 result;
        HttpsURLConnection conn = null;
        try {
            // Open and connect
            conn = postJson(buildUrl(url), url, request);
            // Writing the body has already opened the connection, so connect() has no further
            // effect here.
            conn.connect();

            // Get the response and determine response code and content
            int responseCode = readResponseCode(conn);
            String responseMessage = readResponseMessage(conn);
            String correlationId = getCorrelationId(conn);

            // The body is read only for 200; other codes pass an empty string, and parseResponse
            // fails on the status code before it checks the empty body.
            JSONObject responseJson = parseResponse(responseCode, responseMessage, responseCode == HttpsURLConnection.HTTP_OK ? readFully(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) : "", url);

            result = new Result2(responseJson);
            // On success the message carries the correlation ID; an exception result keeps a null
            // message.
            result.setMessage(correlationId);
        } catch (Exception exception) {
            // Every failure, including a_2 from postJson and parseResponse, is delivered as an
            // exception result and never thrown to the caller.
            result = new Result2(exception);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        Result2 finalResult = result;
        // The result is posted to the main looper, whichever thread called send.
        handler.post(() -> deliver(finalResult));
    }

    /**
     * Deliver the result to the original caller.
     *
     * @param result the result of the operation or an exception in case the operation
     *               did not succeed
     *               <p>
     *               Class internal method
     */
    private void deliver(Result2 result) {
        callback.onResult(result);
    }

    /**
     * Retrieve the correlation ID that is optionally returned by the TS.
     *
     * @param con the https connection
     * @return a correlation ID
     */
    private String getCorrelationId(HttpsURLConnection con) {
        String correlationHeaderName = "X-Correlation-Id";
        String correlationId = con.getHeaderField(correlationHeaderName);
        if (correlationId == null) {
            // Guarantees a non-null message even when the header is absent.
            correlationId = "Not supplied by TS";
        }
        return correlationId;
    }

    /**
     * Extract the HTTP response message from the connection.
     *
     * @param con the connection to be checked
     * @return the HTTP response message in case there is one or a generic one;
     * makes sure that you always receive a string
     * <p>
     * Class internal method
     */
    private String readResponseMessage(HttpsURLConnection con) {
        String response = null;
        try {
            response = con.getResponseMessage();
        } catch (Exception ex) {
            // The HTTP response message may be unavailable in some error cases
        }

        return response != null ? response : "unknown response";
    }

    /**
     * Build the full URL from the <c>url</c>.
     *
     * @param url the URL whose path is capitalized and pre-fixed with the base URL
     * @return the URL to be used with the request
     */
    String buildUrl(String url) {
        String baseUrl = connector.getBaseUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        url = baseUrl + SdkUtils.capitalize(url);

        return url;
    }

    /**
     * Check the passed response and receive the returned payload.
     *
     * @param responseCode the response code received from the backend server
     * @param message      the HTTP response message
     * @param responseStr  the response payload
     * @param apiMethod    the API method name used to unwrap the "&lt;apiMethod&gt;Response" object
     * @return the payload object
     * @throws com.telmerex.mobile.sdk.connection.ConnectionException if the response code is not HTTP_OK or the payload is empty or invalid
     */
    JSONObject parseResponse(int responseCode, String message, String responseStr, String apiMethod) throws com.telmerex.mobile.sdk.connection.ConnectionException {
        JSONObject ret;

        // Check if we retrieved a 200 and handle all other cases as problems fatal for
        // further processing of the result, even if it can be parsed to JSON.
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            String msg = String.format(Locale.ENGLISH, "HTTP status code '%d' (%s) received", responseCode, message);
            ResultStatus resultStatus = new ResultStatus(responseCode, msg);
            ErrorInfo errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_HTTP_ERROR, resultStatus);
            throw new com.telmerex.mobile.sdk.connection.ConnectionException(errorInfo);
        }

        // Handle zero response
        if (responseStr.isEmpty()) {
            // we had a valid response code but an empty message received
            ResultStatus resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.INVALID_RESPONSE.b(), "Empty response received");
            ErrorInfo errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR, resultStatus);
            throw new com.telmerex.mobile.sdk.connection.ConnectionException(errorInfo);
        }

        try {
            // Invalid JSON yields an empty object here, so malformed bodies surface as a missing
            // "<apiMethod>Response" key, which is reported as INVALID_RESPONSE.
            final JSONObject json = SdkUtils.parseJsonOrEmpty(responseStr);
            ret = SdkUtils.getNamedObject(apiMethod + "Response", json);
        } catch (JSONException jsonEx) {
            ResultStatus resultStatus = new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.INVALID_RESPONSE.b(), "Problem parsing/unwrapping response");
            ErrorInfo errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR, resultStatus);
            throw new com.telmerex.mobile.sdk.connection.ConnectionException(errorInfo);
        }

        return ret;
    }

    /**
     * Send the specified data to the specified URL path.
     *
     * @param url     the target URL path also used for message constructions
     * @param request the request to be sent to the target
     */
    protected void send(final String url, final JSONObject request) {
        // Each call creates its own single-thread executor, so concurrent sends do not queue
        // behind one another.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> executeRequest(url, request, handler));
        executor.shutdown();
    }
}
