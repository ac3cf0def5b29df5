/*
 * Tests two cloud access-code services against a Retrofit RestfulAddLockCloudModule whose OkHttp
 * client answers every request locally from the answers map, keyed by URL path.
 * MFAccessCodeVerifier turns the status endpoint into a Result, and
 * RestfulMFAccessCodePageSupervisor parses the page endpoint into a response whose getters the
 * second test reads.
 */
package restful

import android.app.Application
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import restful.modules.addlock.RestfulAddLockCloudModule
import restful.services.accesscodepagesupervisor.RestfulMFAccessCodePageSupervisor
import restful.services.accesscodeverifier.MFAccessCodeVerifier
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessCodeCloudTest {

    /**
     * Each entry maps an encoded path to a status code and JSON body: L1's status answers success
     * false, L1's page lists pending codes and pages, and L2's status answers 401. A path missing
     * here makes getValue throw inside the interceptor.
     */
    private val answers = mapOf(
        "/bleaccesscode/L1/status" to (200 to """{"success":false}"""),
        "/bleaccesscode/L1" to (200 to """{"pendingList":["cGFnZQ=="],"pendingDeletePages":[2],"code":"C7","currentAccessCode":null}"""),
        "/bleaccesscode/L2/status" to (401 to "{}"),
    )

    private val module: RestfulAddLockCloudModule = Retrofit.Builder()
        .baseUrl("http://cloud.test/")
        .client(OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val (code, body) = answers.getValue(chain.request().url.encodedPath)
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }).build())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(RestfulAddLockCloudModule::class.java)

    @Test
    fun verifiesAccessThroughTheCloudStatus() = runBlocking {
        // A 200 with success false gives a successful Result holding false, not a failure, while
        // the 401 for L2 must come back as a failed Result carrying Unauthenticated.
        assertEquals(false, MFAccessCodeVerifier(module).verifyAccess("L1").getOrNull())
        val refused = MFAccessCodeVerifier(module).verifyAccess("L2").exceptionOrNull()
        assertTrue(refused is ExternalResourceError.Unauthenticated)
    }

    @Test
    fun readsTheAccessCodePagesOfALock() = runBlocking {
        val response = RestfulMFAccessCodePageSupervisor(module).getAccessCodePage("L1").getOrThrow()
        assertEquals(listOf("cGFnZQ=="), response.getPendingAccessCodeList())
        assertEquals(listOf(2), response.getPendingDeletePages())
        assertEquals("C7", response.getRequestCode())
    }
}
