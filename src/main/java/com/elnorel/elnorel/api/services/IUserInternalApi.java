/*
 * Retrofit contract that fetches the current account's profile from the me endpoint as a single
 * JSON:API object.
 */
package com.elnorel.elnorel.api.services;

import com.elnorel.elnorel.api.User;

import kotlin.coroutines.Continuation;

import moe.banana.jsonapi2.ObjectDocument;

import retrofit2.Response;
import retrofit2.http.GET;

public interface IUserInternalApi {
    @GET("me")
    Object getUserInfo(Continuation<? super Response<ObjectDocument<User>>> continuation);
}
