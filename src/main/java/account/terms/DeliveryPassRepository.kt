/*
 * Sends key-chain requests for a tenant over REST: it can create a chain, delete one, or change a
 * chain's end date or name. Each method first rejects bad arguments with IllegalArgumentException.
 * It then builds a Retrofit service from ApiClientProvider for the stored context, runs the call
 * synchronously and logs the status code. Any unsuccessful response becomes an IOException that
 * holds the code and the error body text. The two update calls send a KeyChain with only the id
 * and the one changed field set.
 */
package account.terms

import android.content.Context
import com.elnorel.elnorel.data.retrofit_api.DeliveryPassApi
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.model.dto.Tenant
import com.elnorel.elnorel.network.rest.ApiClientProvider
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import moe.banana.jsonapi2.HasOne
import okhttp3.ResponseBody
import app.logging2.ApiContextProvider
import retrofit2.Response

class DeliveryPassRepository(
    private val context: Context,
    private val logger: ApiContextProvider,
    private val apiClientProvider: ApiClientProvider,
): DeliveryPassService {

    /**
     * Prefix for every log tag; each method appends its own suffix, giving tags such as
     * DeliveryPass/rest/create:.
     */
    private val logTag = "DeliveryPass/rest"

    override fun createChain(tenantId: Long): KeyChain {
        // Zero passes; only negative ids are rejected, and this happens before any logging or
        // network work.
        if (tenantId < 0) {
            throw IllegalArgumentException("Wrong tenant id")
        }
        logger.logVerbose(logTag + "/create:", "Started")
        // A new service is created on every call; this class keeps no client between calls.
        val api: DeliveryPassApi = apiClientProvider.get(context).create(
            DeliveryPassApi::class.java)
        val params = KeyChain()
        val tenant = Tenant()
        tenant.id = tenantId.toString()
        // The tenant is sent only as a relationship holding its id as a string, so 42 becomes
        // "42".
        params.tenant = HasOne(tenant)
        val response: Response<KeyChain?> = api.createNew(params)!!.execute()
        logger.logVerbose(logTag + "/create:", "Response code:", response.code())
        // Success needs both a 2xx code and a parsed body, so a 204 with no body falls to the
        // error branch and throws.
        if (response.isSuccessful && response.body() != null) {
            return response.body() ?: throw IOException("Successful Response, but null body")
        } else {
            val errorBody: ResponseBody? = response.errorBody()
            // string() reads the error stream; errStr stays null when there is no error body, and
            // the exception message then ends in "null".
            val errStr = errorBody?.string()
            logger.logBadResponse(logTag + "/create:", "Bad response:", response.body(),
                                  ", error body: ", errStr)
            throw IOException("Wrong HTTP response, code: " + response.code() + ", error: " + errStr)
        }
    }

    override fun deleteChain(id: Long){
        if (id < 0) {
            throw IllegalArgumentException("Wrong ID")
        }
        logger.logVerbose(logTag + "/delete:", "Started")
        // Delete goes through getPublicApi and IVirtualKeyApi, unlike the other calls here, and
        // ignores the response body.
        val response: Response<*> = apiClientProvider.getPublicApi(context)
            .create(IVirtualKeyApi::class.java)
            .deleteChain(id.toString()).execute()
        logger.logVerbose(logTag + "/delete:", "Response code:", response.code())
        if (!response.isSuccessful) {
            val errorBody: ResponseBody? = response.errorBody()
            val errStr = errorBody?.string()
            logger.logBadResponse(logTag + "/delete:", "Bad response:", response.body(),
                                  ", error body: ", errStr)
            throw IOException("Wrong HTTP response, code: " + response.code() + ", error: " + errStr)
        }
    }

    @Throws(IOException::class)
    override fun updateEndDate(id: Long, endsDay: Calendar) {
        // The date is checked before the id, so a time equal to now or earlier is reported as a
        // past date even when the id is also negative.
        if (endsDay.timeInMillis <= System.currentTimeMillis()) {
            throw IllegalArgumentException("Date from the past")
        }
        if (id < 0) {
            throw IllegalArgumentException("Wrong id")
        }
        logger.logVerbose(logTag + "/update/date:", "Started")
        val api: DeliveryPassApi = apiClientProvider.get(context).create(
            DeliveryPassApi::class.java)
        val request = KeyChain()
        request.id = id.toString()
        // Callers must pass a GregorianCalendar; any other Calendar subclass makes this cast throw
        // ClassCastException before the request is sent.
        request.endsAt = endsDay as GregorianCalendar
        // The id goes both as the call's first argument and inside the body as a string.
        val response: Response<*> = api.updateParams(id, request)!!.execute()
        logger.logVerbose(logTag + "/update/date:", "Response code:", response.code())
        if (!response.isSuccessful) {
            val errorBody: ResponseBody? = response.errorBody()
            val errStr = errorBody?.string()
            logger.logBadResponse(logTag + "/update/date:", "Bad response:", response.body(),
                                  ", error body: ", errStr)
            throw IOException("Wrong HTTP response, code: " + response.code() + ", error: " + errStr)
        }
    }

    @Throws(IOException::class)
    override fun updateName(id: Long, name: String) {
        // Whitespace-only names, such as three spaces, count as blank.
        if (name.isBlank()){
            throw IllegalArgumentException("Name is blank")
        }
        // Length counts UTF-16 chars: 255 is accepted, 256 is rejected.
        if (name.length > 255) {
            throw IllegalArgumentException("Name is too long")
        }

        if (id < 0) {
            throw IllegalArgumentException("Wrong id")
        }
        logger.logVerbose(logTag + "/update/name:", "Started")
        val api: DeliveryPassApi = apiClientProvider.get(context).create(
            DeliveryPassApi::class.java)
        val request = KeyChain()
        request.id = id.toString()
        request.name = name
        val response: Response<*> = api.updateParams(id, request)!!.execute()
        logger.logVerbose(logTag + "/update/name:", "Response code:", response.code())
        if (!response.isSuccessful) {
            val errorBody: ResponseBody? = response.errorBody()
            val errStr = errorBody?.string()
            logger.logBadResponse(logTag + "/update/name:", "Bad response:", response.body(),
                                  ", error body: ", errStr)
            throw IOException("Wrong HTTP response, code: " + response.code() + ", error: " + errStr)
        }
    }
}
