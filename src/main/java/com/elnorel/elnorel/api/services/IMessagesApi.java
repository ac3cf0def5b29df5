/*
 * Retrofit contract that reads a unit's messages in pages of 20, follows server-supplied next-page
 * URLs, and bulk-deletes messages by id.
 */
package com.elnorel.elnorel.api.services;

import com.elnorel.elnorel.model.dto.Message;

import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IMessagesApi {

    /**
     * page%5Bsize%5D is the URL-encoded query key page[size].
     */
    @GET("units/{unitId}/messages?page%5Bsize%5D=20")
    Call<ArrayDocument<Message>> get(@Path("unitId") String unitId);

    @GET
    Call<ArrayDocument<Message>> getNext(@Url String url);

    /**
     * The leading slash resolves against the host root, not the base URL path. Each id becomes a
     * repeated ids query parameter.
     */
    @DELETE("/v3/me/messages/bulk")
    Call<Void> delete(@Query("ids") List<String> ids);

}
