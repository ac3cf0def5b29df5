/*
 * Runs a real MFSmartDeviceKitConfiguration in GraphQL mode against a local JDK HTTP server, so an
 * access code page request really goes over the network. The server records two request headers
 * and answers with a fixed page. The test checks the parsed page and that the token and the
 * configuration's client id were sent.
 */
package com.assaabloy.smartdevicekit

import android.app.Application
import com.assaabloy.smartdevicekit.preset.mf.MFSmartDeviceKitConfiguration
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.common.NetworkConfiguration
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceKitConfigurationTest {

    private val headers = mutableMapOf<String, String?>()
    /**
     * Port 0 lets the OS pick a free port, which is read back through server.address. The server
     * starts as soon as this field is set, before any test runs.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Every request under /graphql/ gets the same body, whatever operation it names. Its
        // headers replace those recorded from the previous request.
        createContext("/graphql/") { exchange ->
            headers["Authorization"] = exchange.requestHeaders.getFirst("Authorization")
            headers["appclientid"] = exchange.requestHeaders.getFirst("appclientid")
            val body = """{"data":{"getBLEAccessCodeList":{"pendingList":["cGFnZQ=="],"pendingDeletePages":[2],"code":"C7","currentAccessCode":"Y3VycmVudA=="}}}"""
                .toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Stops the server with no delay after each test, freeing the port. The next test instance
     * starts its own server.
     */
    @After
    fun stop() = server.stop(0)

    private val network = object : NetworkConfiguration {
        override val partnerId = "P"
        // Built from the port the server got. It works only because this property is declared
        // after server, and Kotlin initializes properties in declaration order.
        override val endpointURL = "http://127.0.0.1:${server.address.port}/graphql/"
        override val authToken = "T1"
        override val APIKey: String? = null
        override fun onTokenInvalid(authToken: String) = Unit
    }

    private fun configuration() = MFSmartDeviceKitConfiguration(
        RuntimeEnvironment.getApplication(), network, null, null, false, userId = "u1", isGraphQL = true,
        deviceConnectionRequestTimeout = null
    )

    @Test
    fun readsALocksAccessCodePagesThroughTheGraphQLCloudAsThisAppClient() = runBlocking {
        val configuration = configuration()
        val response = configuration.deviceAccessCodePageSupervisor.getAccessCodePage("L1").getOrThrow()
        // The pending list comes back as the same strings the server sent.
        assertEquals(listOf("cGFnZQ=="), response.getPendingAccessCodeList())
        assertEquals("C7", response.getRequestCode())
        assertEquals("T1", headers["Authorization"])
        // appclientid carries the configuration's clientId, which the test reads from the
        // configuration rather than fixing.
        assertEquals(configuration.clientId, headers["appclientid"])
        // A second configuration must report the same client id.
        assertEquals(configuration.clientId, configuration().clientId)
    }
}
