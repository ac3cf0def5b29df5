/*
 * Static helpers for Retrofit calls. They wrap strings and files as multipart parts, read an error
 * body as text, turn hex text into bytes, and read pagination links out of a JSON:API buffer.
 */
package com.elnorel.elnorel.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import kotlin.text.Charsets;

import com.elnorel.elnorel.network.rest.Pagination;

import moe.banana.jsonapi2.JsonBuffer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class Utils {

    public final static String MULTIPART_FORM_DATA = "multipart/form-data";

    @NonNull
    public static RequestBody createPartFromString(String partString) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), partString);
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file) {
        return prepareFilePart(partName, file, null);
    }

    @NonNull
    public static MultipartBody.Part prepareImagePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file, String fileName) {
        RequestBody requestFile = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);
        return MultipartBody.Part.createFormData(partName, TextUtils.isEmpty(fileName) ? file.getName() : fileName, requestFile);
    }

    /**
     * Returns "" when there is no response, no error body, or reading the body fails, so callers
     * never get null.
     */
    public static String getConvertedError(Response<?> response) {
        // Guard against null response
        if (response == null) {
            return "";
        }
        ResponseBody error = response.errorBody();
        if (error == null) {
            return "";
        }
        try {
            // bytes() reads the whole body, and an OkHttp ResponseBody can be consumed only once.
            return new String(error.bytes(), Charsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Each pair of hex digits becomes one byte. For example, "1f" gives (1 << 4) + 15 = 31. An odd
     * length makes charAt(i + 1) throw on the last digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Builds a Pagination adapter from the Moshi returned by
     * RetrofitSingleton.INSTANCE.generateMoshi() and reads the buffer with it.
     */
    public static Pagination getLinks(JsonBuffer buffer) {
        return (Pagination) buffer.get(RetrofitSingleton.INSTANCE.generateMoshi().adapter(Pagination.class));
    }
}
