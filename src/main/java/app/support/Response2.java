/*
 * Static helpers for Retrofit calls: wrapping a string as a multipart form-data request body,
 * reading an error body as UTF-8 text, and reading pagination from a JSON:API buffer with a Moshi
 * adapter.
 */
package app.support;

import com.elnorel.elnorel.network.rest.Pagination;
import com.elnorel.elnorel.network.rest.RetrofitSingleton;

import java.io.IOException;

import moe.banana.jsonapi2.JsonBuffer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import kotlin.text.Charsets;

public abstract class Response2 {
    public static RequestBody createTextRequestBody(String someString) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), someString);
    }

    public static String getErrorBodyString(Response response) {
        // A null response, a null error body or a failed read each yield an empty string instead
        // of throwing.
        if (response == null) return "";

        ResponseBody responseBody = response.errorBody();
        if (responseBody == null) return "";

        try {
            byte[] byteArray = responseBody.bytes();
            return new String(byteArray, Charsets.UTF_8);
        } catch (IOException ex) {
            return "";
        }
    }

    public static Pagination parsePagination(JsonBuffer jsonBuffer) {
        // A Moshi instance is requested from RetrofitSingleton on each call to get the Pagination
        // adapter.
        return (Pagination) jsonBuffer.get(RetrofitSingleton.INSTANCE.generateMoshi().adapter(Pagination.class));
    }
}
