package errors

import app.error2.mapResultToDKError
import com.assaabloy.smartdevicekit.preset.mf.entities.AccessCodeStale
import com.assaabloy.smartdevicekit.preset.mf.entities.DeviceKitError
import com.assaabloy.smartdevicekit.preset.mf.entities.TimeoutToEngage
import com.assaabloy.smartdevicekit.preset.mf.entities.UnableToFetchFromCloud
import com.assaabloy.smartdevicekit.preset.mf.entities.Unauthenticated
import com.assaabloy.smartdevicekit.preset.mf.entities.UniteDKError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.CloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToCloudError
import com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error.mapFailureToExternalError
import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import com.assaabloy.smartdevicekit.shared.error.ExternalResourceError
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import u3.DataError
import u3.GeneralError

class ErrorMapperTest {

    private fun uniteCodeOf(error: Throwable) =
        (toUniteErrorResult(Result.failure<Any>(error)).exceptionOrNull() as UniteDKError).code

    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun deviceKitErrorsBecomeUniteErrors() {
        assertEquals(TimeoutToEngage.INSTANCE, uniteCodeOf(DataError.encodeTimeout()))
        assertEquals(AccessCodeStale.INSTANCE, uniteCodeOf(GeneralError.staleAccessCode()))
        assertEquals(DeviceKitError.INSTANCE, uniteCodeOf(GeneralError.deviceUnpaired()))
        assertEquals(Unauthenticated.INSTANCE, uniteCodeOf(ExternalResourceError.Unauthenticated()))
        assertEquals(UnableToFetchFromCloud.INSTANCE, uniteCodeOf(ExternalResourceError.UnknownHost()))
        val success = Result.success(1)
        assertSame(success, toUniteErrorResult(success))
    }

    @Test
    fun cloudFailuresMapToExternalErrors() {
        val unauthorized = Result.failure<Unit>(httpError(401, "{}")).mapFailureToCloudError()
        assertSame(CloudError.Client.Auth, unauthorized.exceptionOrNull())
        assertTrue(unauthorized.mapFailureToExternalError().exceptionOrNull() is ExternalResourceError.Unauthenticated)

        val badRequest = Result.failure<Unit>(httpError(400, """{"code":"BAD_ARGUMENT"}""")).mapFailureToCloudError()
        val response = badRequest.exceptionOrNull() as CloudError.ResponseError
        assertEquals("BAD_ARGUMENT", response.response?.get("code"))

        val unparsable = Result.failure<Unit>(httpError(404, "not json")).mapFailureToCloudError()
        assertEquals("not json", (unparsable.exceptionOrNull() as CloudError.ResponseError).response?.get("raw"))

        val conflict = Result.failure<Unit>(httpError(409, "{}")).mapFailureToCloudError()
        assertTrue(conflict.exceptionOrNull() is CloudError.Client.Other)
    }

    @Test
    fun externalErrorsBecomeDeviceKitErrors() {
        val error = Result.failure<Unit>(ExternalResourceError.DataError(mapOf("code" to "X")))
            .mapResultToDKError().exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.ExternalResourceError, error.code)
        assertEquals("X", error.userInfo?.get("code"))
        val other = Result.failure<Unit>(IllegalStateException()).mapResultToDKError().exceptionOrNull() as DKErrorV2
        assertEquals(GeneralError.OtherError, other.code)
        assertEquals(IllegalStateException::class.java.name, other.userInfo?.get("description"))
    }
}
