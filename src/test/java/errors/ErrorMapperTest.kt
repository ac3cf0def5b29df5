/*
 * Tests error mapping between layers. UniteDKError derives a code and message from a device-kit
 * error, and mapFailureToCloudError turns a Retrofit HttpException inside a failed Result into a
 * CloudError chosen by status and body. mapFailureToExternalError turns a CloudError into an
 * ExternalResourceError, and mapResultToDKError turns external and other failures into DKErrorV2.
 * Each mapper works on kotlin.Result, so the tests build Result.failure and read exceptionOrNull.
 */
package errors

import app.error2.mapResultToDKError
import com.assaabloy.smartdevicekit.preset.mf.entities.DeviceKitError
import com.assaabloy.smartdevicekit.preset.mf.entities.TimeoutToEngage
import com.assaabloy.smartdevicekit.preset.mf.entities.UniteDKError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.CloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToExternalError
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import android.app.Application
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response
import u3.DataError
import u3.GeneralError

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorMapperTest {

    /**
     * Builds an HttpException from a Retrofit error Response with a JSON media type, so the
     * mappers can read both the status code and the body.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun deviceKitErrorsBecomeUniteErrors() {
        // A timeout from DataError.encodeTimeout maps to the TimeoutToEngage code.
        assertEquals(TimeoutToEngage.INSTANCE, UniteDKError(DataError.encodeTimeout()).code)
        // Any other general error maps to DeviceKitError, and its "description" entry becomes the
        // message.
        val unpaired = UniteDKError(DKErrorV2(GeneralError.DeviceIsUnpaired, mapOf("description" to "lock 7")))
        assertEquals(DeviceKitError.INSTANCE, unpaired.code)
        assertEquals("lock 7", unpaired.message)
    }

    @Test
    fun cloudFailuresMapToExternalErrors() {
        // 401 maps to the CloudError.Client.Auth singleton, which in turn maps to
        // ExternalResourceError.Unauthenticated.
        val unauthorized = Result.failure<Unit>(httpError(401, "{}")).mapFailureToCloudError()
        assertSame(CloudError.Client.Auth, unauthorized.exceptionOrNull())
        assertTrue(unauthorized.mapFailureToExternalError().exceptionOrNull() is ExternalResourceError.Unauthenticated)

        // A 400 with a JSON body keeps the parsed body, so its "code" key can be read from
        // response.
        val badRequest = Result.failure<Unit>(httpError(400, """{"code":"BAD_ARGUMENT"}""")).mapFailureToCloudError()
        val response = badRequest.exceptionOrNull() as CloudError.ResponseError
        assertEquals("BAD_ARGUMENT", response.response?.get("code"))

        // A body that is not JSON is kept whole under the "raw" key rather than failing the
        // mapping.
        val unparsable = Result.failure<Unit>(httpError(404, "not json")).mapFailureToCloudError()
        assertEquals("not json", (unparsable.exceptionOrNull() as CloudError.ResponseError).response?.get("raw"))

        // A 409 with an empty JSON object becomes Client.Other, not a ResponseError.
        val conflict = Result.failure<Unit>(httpError(409, "{}")).mapFailureToCloudError()
        assertTrue(conflict.exceptionOrNull() is CloudError.Client.Other)
    }

    @Test
    fun externalErrorsBecomeDeviceKitErrors() {
        // An ExternalResourceError.DataError maps to GeneralError.ExternalResourceError, and its
        // map is kept as userInfo.
        val error = Result.failure<Unit>(ExternalResourceError.DataError(mapOf("code" to "X")))
            .mapResultToDKError().exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.ExternalResourceError, error.code)
        assertEquals("X", error.userInfo?.get("code"))
        // Any other throwable maps to OtherError, with its class name as the description.
        val other = Result.failure<Unit>(IllegalStateException()).mapResultToDKError().exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.OtherError, other.code)
        assertEquals(IllegalStateException::class.java.name, other.userInfo?.get("description"))
    }
}
