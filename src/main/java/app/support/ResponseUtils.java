package app.support;

import retrofit2.Response;

/**
 * Response2's helpers under the name that most callers use.
 */
public abstract class ResponseUtils extends Response2 {
    /**
     * The error body as text, as getErrorBodyString reads it.
     */
    public static String getConvertedError(Response<?> response) {
        return getErrorBodyString(response);
    }
}
