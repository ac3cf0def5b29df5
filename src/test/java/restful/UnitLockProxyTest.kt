/*
 * Sends a lock's event log through RestfulUnitLockProxier against a Retrofit
 * RestfulProxyCloudModule whose client chains the app's AuthRestfulInterceptor and then a fake
 * that records each request and answers locally. The fake answers the lasteventhistory path with a
 * last event at index 5 and any other path with an empty object, so only events newer than that
 * are expected in the upload to syncbulk. It runs as a plain JUnit test, with no Robolectric
 * runner.
 */
package restful

import com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog.UniteEventLogSubType
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import featureflag.FeatureFlagPanelUiEvent
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import restful.common.AuthRestfulInterceptor
import restful.modules.proxy.RestfulProxyCloudModule
import restful.services.proxy.RestfulUnitLockProxier
import retrofit2.Retrofit
import java.util.Date

class UnitLockProxyTest {

    /**
     * Every request in order, as path and UTF-8 body; the test reads the last one as the upload.
     */
    private val sent = mutableListOf<Pair<String, String>>()
    /**
     * The Authorization header on the latest request, seen after the auth interceptor has run,
     * since that one is added first.
     */
    private var authorization: String? = null

    private val module: RestfulProxyCloudModule = Retrofit.Builder()
        .baseUrl("http://cloud.test/")
        .client(OkHttpClient.Builder()
            .addInterceptor(AuthRestfulInterceptor({ mapOf("Authorization" to "T1") }, accessibility.AccessibilityManagerImpl()))
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                authorization = request.header("Authorization")
                // Copies the request body into an okio Buffer to read it as text; a request
                // without a body records an empty string.
                val body = request.body?.let { Buffer().also { b -> it.writeTo(b) }.readUtf8() } ?: ""
                sent += request.url.encodedPath to body
                val answer = if (request.url.encodedPath.endsWith("lasteventhistory"))
                    """{"event":{"id":"E","timestamp":1000,"isoTime":"t","eventIndex":5}}""" else "{}"
                Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("")
                    .body(answer.toResponseBody("application/json".toMediaType())).build()
            }).build())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(RestfulProxyCloudModule::class.java)

    /**
     * Minimal event: the time is given in seconds and turned into a Date in milliseconds, the
     * subtype is returned as Any, and the user id is fixed.
     */
    private fun event(seconds: Long, index: Int, subType: UniteEventLogSubType) = object : FeatureFlagPanelUiEvent {
        override fun dateTime() = Date(seconds * 1000)
        override fun eventIndex() = index
        override fun subType(): Any = subType
        override fun userId() = "U"
    }

    @Test
    fun sendsOnlyTheEventsThatTheCloudLacks() = runBlocking {
        // Against the fake's last event, index 5 at timestamp 1000, the event with index 4 at 900
        // seconds falls before it and the one with index 6 at 1100 seconds after it, so only the
        // latter is expected in the upload.
        val events = listOf(
            event(900, 4, UniteEventLogSubType.ActiveEgressLocked),
            event(1100, 6, UniteEventLogSubType.ActiveEgressUnlocked),
        )
        assertTrue(RestfulUnitLockProxier(module).sendEventLogToServer("L1", events).getOrThrow())
        assertEquals("T1", authorization)
        val (path, body) = sent.last()
        assertEquals("/devices/L1/syncbulk", path)
        // Compared as raw text, so the field order counts: the subtype appears as a hex eventCode
        // string, the lock id is repeated on each event, and the timestamp is back in seconds.
        assertEquals("""{"events":[{"eventCode":"0x02","eventIndex":6,"lockId":"L1","timestamp":1100}]}""", body)
    }
}
