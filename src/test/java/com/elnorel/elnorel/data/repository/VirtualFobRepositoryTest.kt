/*
 * Tests the virtual fob repository against an Apollo client whose OkHttp interceptor stores each
 * request body as text and answers with fixed GraphQL JSON. It checks the variables sent on
 * creation and the digitization reference that comes back. It also checks that the first GraphQL
 * error's message becomes the failure, and that devices reported as failed turn a deletion into a
 * failure that names them.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VirtualFobRepositoryTest {

    private val requests = mutableListOf<String>()

    /** A GraphQL server that answers every request with [body]. */
    private fun repository(body: String): VirtualFobRepository {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            requests += Buffer().also { chain.request().body?.writeTo(it) }.readUtf8()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        return VirtualFobRepository(
            ApolloClient.Builder().serverUrl("https://unused.example/graphql").okHttpClient(client).build()
        )
    }

    @Test
    fun aNewFobIsProvisionedForTheTenantAndItsDigitizationReferenceReturned() = runBlocking {
        val repository = repository("""{"data":{"createVirtualFob":{"clientMutationId":null,"digitizationReference":"ref-7"}}}""")

        val result = repository.createVirtualFob("tenant-1", "blob-1", "device-2", "legacy-3")

        assertEquals("ref-7", result.getOrThrow())
        assertTrue(requests.single().contains("\"deviceProvisioningBlob\":\"blob-1\""))
        assertTrue(requests.single().contains("\"tenantId\":\"tenant-1\""))
    }

    @Test
    fun graphQlErrorsAndFailedDeletionsAreFailures() = runBlocking {
        // Two errors are returned, and only the first message is expected.
        val refused = repository("""{"data":null,"errors":[{"message":"Not allowed"},{"message":"Other"}]}""")
            .createVirtualFob("tenant-1", "blob-1", "device-2", "legacy-3")
        assertEquals("Not allowed", refused.exceptionOrNull()?.message)

        val deletion = repository("""{"data":{"deleteVirtualFob":{"clientMutationId":null,"failed":["device-9"]}}}""")
            .deleteVirtualFob(listOf("device-8", "device-9"))
        // device-8 is absent from the failed list, so the message names device-9 alone.
        assertEquals("Failed to delete virtual fobs: device-9", deletion.exceptionOrNull()?.message)
    }
}
