/*
 * Checks that both request wrappers, handleRetrofitRequest and the REST one imported under another
 * name, treat a success with no body the same way. The test runs under Robolectric and stops Koin
 * after each test.
 */
package com.elnorel.elnorel.api.util

import com.elnorel.elnorel.domain.model.JsonApiError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import com.elnorel.elnorel.network.rest.handleRetrofitRequest as handleRestRequest

@RunWith(RobolectricTestRunner::class)
class RetrofitFuncsTest {

    @After
    fun stopApp() = stopKoin()

    /** A request that the server answers with success and no body, such as a 204, is no failure. */
    @Test
    fun aSuccessWithNoBodyGivesNeitherDataNorError() = runBlocking {
        // The lambda plays the network call, and Response.success(204, null) makes a successful
        // response whose body is null.
        val result = handleRetrofitRequest<Unit, Unit, JsonApiError>({ Response.success(204, null as Unit?) })
        assertNull(result.successData)
        assertNull(result.errorData)

        // The REST wrapper names its fields data and error, and both stay null here too.
        val restResult = handleRestRequest<Unit, Unit, JsonApiError>({ Response.success(204, null as Unit?) })
        assertNull(restResult.data)
        assertNull(restResult.error)
    }
}
