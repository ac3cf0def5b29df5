/*
 * Reads and writes PINs through LorraDorApi: it links a pin record to a tenant, checks whether a
 * pin is unique for a unit, fetches a random pin, and saves four- or six-digit pins. Each suspend
 * method switches to dispatcherProvider.io and returns early, without a request, when a required
 * id or pin is null. Otherwise it runs the call synchronously with execute(), logs the status
 * code, and on a non-2xx response logs the error body. Save and combine calls report only a
 * Boolean. Uniqueness and random-pin calls return Resource, so callers can tell a failed request
 * apart from a negative answer.
 */
package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

import android.content.Context
import com.elnorel.elnorel.data.retrofit_api.LorraDorApi
import com.elnorel.elnorel.feature.legacy.Resource
import com.elnorel.elnorel.network.rest.ApiClientProvider
import com.elnorel.elnorel.network.rest.UrlProvider
import kotlinx.coroutines.withContext
import app.logging2.ApiContextProvider
import app.logging2.DispatcherProvider
import okhttp3.RequestBody
import app.support.ResponseUtils

/**
 * context feeds both client lookups and the domain lookup. Every blocking execute() runs on
 * dispatcherProvider.io.
 */
class LorraDorDataSourceImp(
    private val context: Context,
    private val logger: ApiContextProvider,
    private val apiClientProvider: ApiClientProvider,
    private val urlProvider: UrlProvider,
    private val dispatcherProvider: DispatcherProvider
) : LorraDorDataSource {

    /**
     * Each access builds a fresh LorraDorApi from apiClientProvider, so nothing is cached between
     * calls.
     */
    private val api: LorraDorApi
        get() = apiClientProvider
            .get(context)
            .create(LorraDorApi::class.java)

    /**
     * Like api, this is rebuilt on every access, here from getNotJsonApi bound to urlProvider's
     * API domain. Only the uniqueness and random-pin calls use it.
     */
    private val notJsonApi: LorraDorApi
        get() = apiClientProvider
            .getNotJsonApi(context, urlProvider.getAPIDomain(context))
            .create(LorraDorApi::class.java)

    /**
     * Sends data[type]=pins and data[id]=tenantId as text parts. The result is true only for a 2xx
     * status. Exceptions thrown by execute() are not caught here, so they reach the caller.
     */
    override suspend fun combinePin(tenantId: String?): Boolean = withContext(dispatcherProvider.io) {
        logger.debug("$TAG combinePin", "TenantId is null ${tenantId == null}")
        if (tenantId == null) {
            return@withContext false
        }
        val data = HashMap<String, RequestBody>()
        data["data[type]"] = ResponseUtils.createTextRequestBody("pins")
        data["data[id]"] = ResponseUtils.createTextRequestBody(tenantId)
        val response = api.combinePin(data)!!.execute()
        logger.debug("$TAG combinePin", "Response code:", response.code())
        if (!response.isSuccessful) {
            val error = response.errorBody()?.string()
            logger.error("$TAG combinePin", "Bad response:", response.body(), ", error body: ", error)
            return@withContext false
        }
        return@withContext true
    }

    /**
     * A null pin or unitId, or a non-2xx status, yields an error Resource carrying false. Any 2xx
     * reply yields success, and its value depends only on the body.
     */
    override suspend fun isPinUnique(pin: String?, unitId: String?, pinType: PinType): Resource<Boolean> {
        return withContext(dispatcherProvider.io) {
            logger.debug("$TAG isFourDigitPinUnique", "pin is null ${pin == null}. unitId is null ${unitId == null}. pin type $pinType")
            if (pin == null || unitId == null) {
                return@withContext Resource.error<Boolean>("pin is null ${pin == null}. unitId is null ${unitId == null}", false)
            }
            // This when covers every PinType value, so adding a value to the enum forces a new
            // branch here.
            val response = when (pinType) {
                PinType.SIX_DIGIT -> notJsonApi.isSixDigitPinUnique(unitId, pin).execute()
                PinType.FOUR_DIGIT -> notJsonApi.isFourDigitPinUnique(unitId, pin).execute()
            }

            logger.debug("$TAG isFourDigitPinUnique", "Response code:", response.code())
            if (!response.isSuccessful) {
                val error = response.errorBody()?.string()
                logger.error("$TAG isFourDigitPinUnique", "Bad response:", response.body(), ", error body: ", error)
                return@withContext Resource.error<Boolean>("response code ${response.code()}", false)
            }
            val body = response.body()
            // Only a body with valid exactly true counts as unique. A null body, valid=null or
            // valid=false all give success(false), not an error.
            if (body?.valid == true) {
                return@withContext Resource.success(true)
            }
            logger.error("$TAG isFourDigitPinUnique", "Bad response:", response.body())
            return@withContext Resource.success(false)
        }
    }

    /**
     * Fails with null data when unitId is null, on a non-2xx status, or when the body is null.
     */
    override suspend fun requestRandomPin(unitId: String?, pinType: PinType): Resource<String> {
        return withContext(dispatcherProvider.io) {
            logger.debug("$TAG requestRandomPin $pinType", "UnitId is null ${unitId == null}")
            if (unitId == null) {
                return@withContext Resource.error<String>("Unit ID is null", null)
            }
            val response = when (pinType) {
                PinType.SIX_DIGIT -> notJsonApi.requestSixDigitRandomPin(unitId)!!.execute()
                PinType.FOUR_DIGIT -> notJsonApi.requestFourDigitRandomPin(unitId)!!.execute()
            }
            logger.debug("$TAG requestRandomPin $pinType", "Response code:", response.code())
            // A 2xx reply with no body, for example an empty 204, is treated as an error, not as
            // success(null).
            if (!response.isSuccessful || response.body() == null) {
                val error = response.errorBody()?.string()
                logger.error("$TAG requestRandomPin $pinType", "Bad response:", response.body(), ", error body: ", error)
                return@withContext Resource.error<String>(
                    "Wrong HTTP response, code: ${response.code()}, error: $error",
                    null
                )
            }
            // The body is non-null here, but its pin field may still be null, which gives
            // success(null).
            return@withContext Resource.success(response.body()?.pin)
        }
    }

    /**
     * unitId is passed as a separate call argument, and the form carries only the pin field.
     */
    override suspend fun setPinFourDigit(pin: String?, unitId: String?): Boolean {
        return withContext(dispatcherProvider.io) {
            logger.debug("$TAG setCustomPinFourDigit", "pin is null ${pin == null}. unitId is null ${unitId == null}")
            if (pin == null || unitId == null) return@withContext false
            val attributes = HashMap<String, RequestBody>()
            attributes["data[attributes][pin]"] = ResponseUtils.createTextRequestBody(pin)
            val response = api.saveFourDigitPin(unitId, attributes).execute()
            logger.debug("$TAG setCustomPinFourDigit", "Response code:", response.code())
            if (!response.isSuccessful) {
                val error = response.errorBody()?.string()
                logger.error("$TAG setCustomPinFourDigit", "Bad response:", response.body(), ", error body: ", error)
                return@withContext false
            }
            return@withContext true
        }
    }

    /**
     * Unlike the four-digit save, this keys the record by tenantId. It sends type and id and puts
     * the pin under unique_code, not pin.
     */
    override suspend fun setPinSixDigit(pin: String?, tenantId: String?): Boolean {
        return withContext(dispatcherProvider.io) {
            logger.debug("$TAG setCustomPinSixDigit", "pin is null ${pin == null}. tenantId is null ${tenantId == null}")
            if (pin == null || tenantId == null) return@withContext false
            val attributes = HashMap<String, RequestBody>()
            attributes["data[type]"] = ResponseUtils.createTextRequestBody("pins")
            attributes["data[id]"] = ResponseUtils.createTextRequestBody(tenantId)
            attributes["data[attributes][unique_code]"] = ResponseUtils.createTextRequestBody(pin)
            val response = api.saveSixDigitPin(attributes).execute()
            logger.debug("$TAG setCustomPinSixDigit", "Response code:", response.code())
            if (!response.isSuccessful) {
                val error = response.errorBody()?.string()
                logger.error("$TAG setCustomPinSixDigit", "Bad response:", response.body(), ", error body: ", error)
                return@withContext false
            }
            return@withContext true
        }
    }

    companion object {
        /**
         * Prefixed to every log tag, followed by the method name.
         */
        private const val TAG = "PinDataSource"
    }
}
