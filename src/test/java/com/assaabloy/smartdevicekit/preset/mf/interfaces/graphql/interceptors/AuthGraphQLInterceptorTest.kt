/*
 * Puts the kit's AuthGraphQLInterceptor in front of a stub interceptor on an OkHttp client. An
 * operation the access manager refuses should get a 403 without reaching the stub. An allowed
 * operation should pass through.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors

import accessibility.AccessibilityManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthGraphQLInterceptorTest {

    private val sent = mutableListOf<String?>()

    private val headers: () -> Map<String, String> = { mapOf("Authorization" to "T1") }

    /** An access manager that refuses one operation. */
    private val manager = object : AccessibilityManager {
        // The refused name is all lower case, yet DeleteVehicle is refused. So the interceptor
        // must lower-case the operation name before asking the manager.
        override fun isAccessibleResource(resource: String) = resource != "deletevehicle"
    }

    /** The interceptor is internal to the kit: it is built as the GraphQL interface builder builds it. */
    private val auth = Class.forName("com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors.AuthGraphQLInterceptor")
        .constructors.single().newInstance(headers, manager) as Interceptor

    /**
     * Interceptors run in the order they are added, so auth sees each request first. The second
     * interceptor plays the server: it records the operation header and answers 200 with {}.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(auth)
        .addInterceptor(Interceptor { chain ->
            sent += chain.request().header("X-APOLLO-OPERATION-NAME")
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body("{}".toResponseBody()).build()
        }).build()

    private fun call(operation: String) = client.newCall(Request.Builder().url("http://cloud.test/graphql")
        .header("X-APOLLO-OPERATION-NAME", operation).build()).execute().code

    @Test
    fun anOperationThatTheAccessManagerRefusesIsAnsweredLocallyWith403() {
        assertEquals(200, call("TenantVehicles"))
        assertEquals(403, call("DeleteVehicle"))
        // Only the allowed call got past the auth interceptor.
        assertEquals(listOf("TenantVehicles"), sent)
    }
}
