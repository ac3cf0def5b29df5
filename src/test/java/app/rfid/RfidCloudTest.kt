/*
 * Runs RfidAuthenticatorProvider's authenticator against an ApolloClient whose OkHttp interceptor
 * answers every request itself. Encoding must return the access code list and send the site and
 * badge ids. Confirming must fail when the server's confirmation data is null.
 */
package app.rfid

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rfid.RfidCloudClient

class RfidCloudTest {

    private val requests = mutableListOf<String>()

    /**
     * The interceptor records each request body. It answers accessCodeList ACL1 when the body
     * names EncodeRFIDCard, and a null confirmRFIDEncode for anything else.
     */
    private val apollo = ApolloClient.Builder()
        .serverUrl("http://cloud.test/graphql")
        .okHttpClient(OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val body = Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8()
            requests += body
            val answer = if ("EncodeRFIDCard" in body) """{"data":{"encodeRFIDCard":{"accessCodeList":"ACL1"}}}"""
            else """{"data":{"confirmRFIDEncode":null}}"""
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body(answer.toResponseBody("application/json".toMediaType())).build()
        }).build())
        .build()

    @Test
    fun encodesACardThroughTheCloudAndFailsAnEmptyConfirmation() = runBlocking {
        val coder = RfidAuthenticatorProvider(RfidCloudClient(apollo)).rfidAuthenticator
        val list = coder.encodeRFIDCard("S1", "a@b.c", "Card", listOf("A1"), listOf("L1"), "B1",
            "09:00", "", "", listOf("MON"), "").getOrThrow()
        assertEquals("ACL1", list)
        assertTrue(requests.last().contains("\"siteId\":\"S1\"") && requests.last().contains("\"badgeId\":\"B1\""))
        // A null confirmRFIDEncode in the response makes confirmRFIDCard report failure.
        assertFalse(coder.confirmRFIDCard("B1", "a@b.c", "P1" to "U1").isSuccess)
        // The first element of the pair is sent as partnerCardId and the second as cardId.
        assertTrue(requests.last().contains("\"cardId\":\"U1\"") && requests.last().contains("\"partnerCardId\":\"P1\""))
    }
}
