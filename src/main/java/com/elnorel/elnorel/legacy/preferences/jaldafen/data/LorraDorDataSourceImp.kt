/*
 * Calls the PIN endpoints of the REST API to attach a tenant to PINs, check whether a four- or
 * six-digit PIN is unique for a unit, request a random PIN and save a chosen PIN. Each method
 * first returns early on null ids without a network call. It then runs one blocking Retrofit call,
 * logs the status code and maps the outcome to a Boolean or a Resource. Writes go through the JSON
 * client as parts keyed data[...]. The uniqueness and random-PIN reads go through the second
 * client, which is built for the API domain.
 */
package com.elnorel.elnorel.legacy.preferences.jaldafen.data

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.elnorel.elnorel.api.ApiClientProvider
import com.elnorel.elnorel.network.rest.UrlProvider
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.feature.legacy.Resource
import d4.Logger2
import okhttp3.RequestBody

@StabilityInferred(parameters = 0)
class LorraDorDataSourceImp(
    private val context: Context,
    private val logger: Logger2,
    private val apiClientProvider: ApiClientProvider,
    private val urlProvider: UrlProvider
) : LorraDorDataSource {

    companion object {
        private const val TAG: String = "PinDataSource"
    }

    /**
     * This is a getter, not a stored value: every access asks the provider for a client and
     * creates a fresh Api service from it.
     */
    private val api: Api
        get() = apiClientProvider.get(context).create(Api::class.java)

    /**
     * Built like api but through getNotJsonApi with the domain from urlProvider; only the
     * uniqueness and random-PIN requests use it.
     */
    private val notJsonApi: Api
        get() = apiClientProvider.getNotJsonApi(context, urlProvider.getAPIDomain(context)).create(Api::class.java)

    override suspend fun combinePin(tenantId: String?): Boolean {
        logger.debug("$TAG combinePin", "TenantId is null ${tenantId == null}")
        // A null tenant returns false before any request is built.
        val pin = tenantId ?: return false

        val partMap = hashMapOf<String, RequestBody>()
        partMap["data[type]"] = Utils.createPartFromString("pins")
        partMap["data[id]"] = Utils.createPartFromString(pin)

        // execute() blocks the calling thread until the response arrives, and an I/O failure is
        // thrown to the caller rather than turned into false.
        val response = api.combinePin(partMap).execute()

        logger.debug("$TAG combinePin", "Response code:", response.code())

        // Any non-2xx status gives false; on success the body is not inspected.
        return if (!response.isSuccessful) {
            logger.error(
                "$TAG combinePin",
                "Bad response:",
                response.body(),
                ", error body: ",
                response.errorBody()?.string()
            )
            false
        } else {
            true
        }
    }

    override suspend fun isPinUnique(pin: String?, unitId: String?, type: PinType): Resource<Boolean> {
        logger.debug("$TAG isFourDigitPinUnique", "pin is null ${pin == null}. unitId is null ${unitId == null}. pin type $type")
        // Missing input is reported as an error Resource carrying false, and no request is sent.
        if (pin == null || unitId == null) {
            return Resource.error("pin is null ${pin == null}. unitId is null ${unitId == null}".toString(), false)
        }

        val response = when(type) {
            PinType.SIX_DIGIT -> notJsonApi.isSixDigitPinUnique(unitId, pin).execute()
            PinType.FOUR_DIGIT -> notJsonApi.isFourDigitPinUnique(unitId, pin).execute()
        }

        logger.debug("$TAG isFourDigitPinUnique", "Response code:", response.code())
        return if (!response.isSuccessful) {
            logger.error(
                "$TAG isFourDigitPinUnique",
                "Bad response:",
                response.body(),
                ", error body: ",
                response.errorBody()?.string()
            )
            // A failed HTTP call is an error Resource, whereas a PIN that is merely taken is a
            // success carrying false.
            Resource.error("response code ${response.code()}", false)
        } else {
            // Only valid == true counts as unique; a null body or a null or false flag gives
            // success(false). For example, {"valid": null} ends in the else branch.
            val uniquePin = response.body() as UniquePinResponse?
            if (uniquePin?.valid == true) {
                Resource.success(true)
            } else {
                logger.error("$TAG isFourDigitPinUnique", "Bad response:", response.body())
                Resource.success(false)
            }
        }
    }

    override suspend fun requestRandomPin(unitId: String?, type: PinType): Resource<String> {
        logger.debug("$TAG requestRandomPin $type", "UnitId is null ${unitId == null}")
        if (unitId == null) {
            return Resource.error("Unit ID is null", null)
        }

        val response = when(type) {
            PinType.SIX_DIGIT -> notJsonApi.requestSixDigitRandomPin(unitId).execute()
            PinType.FOUR_DIGIT -> notJsonApi.requestFourDigitRandomPin(unitId).execute()
        }

        logger.debug("$TAG requestRandomPin $type", "Response code:", response.code())
        // A 2xx with an empty body is also treated as an error, since there is no PIN to return.
        return if (!response.isSuccessful || response.body() == null) {
            // The error body is read once into a local because it is used twice below, and an
            // OkHttp body can be consumed only once.
            val errorBody = response.errorBody()?.string()
            logger.error("$TAG requestRandomPin $type", "Bad response:", response.body(),
                ", error body: ", errorBody)
            Resource.error("Wrong HTTP response, code: ${response.code()}, " +
                    "error: $errorBody", null)
        } else {
            // Success can still hold null when the body has no pin field.
            Resource.success((response.body() as GeneratedPinResponse?)?.pin)
        }
    }

    override suspend fun setPinFourDigit(pin: String?, unitId: String?): Boolean {
        logger.debug("$TAG setCustomPinFourDigit", "pin is null ${pin == null}. unitId is null ${unitId == null}")
        return if (pin == null || unitId == null) {
            false
        } else {
            val partMap = hashMapOf<String, RequestBody>()
            partMap["data[attributes][pin]"] = Utils.createPartFromString(pin)

            // The four-digit PIN is saved per unit, with unitId passed to the call and the PIN
            // sent as data[attributes][pin].
            val response = api.saveFourDigitPin(unitId, partMap).execute()

            logger.debug("$TAG setCustomPinFourDigit", "Response code:", response.code())
            if (!response.isSuccessful) {
                logger.error("$TAG setCustomPinFourDigit", "Bad response:", response.body(),
                    ", error body: ", response.errorBody()?.string())
                false
            } else {
                true
            }
        }
    }

    override suspend fun setPinSixDigit(pin: String?, tenantId: String?): Boolean {
        logger.debug("$TAG setCustomPinSixDigit", "pin is null ${pin == null}. tenantId is null ${tenantId == null}")
        return if (pin == null || tenantId == null) {
            false
        } else {
            val partMap = hashMapOf<String, RequestBody>()
            partMap["data[type]"] = Utils.createPartFromString("pins")
            partMap["data[id]"] = Utils.createPartFromString(tenantId)
            // The six-digit PIN is keyed by tenant and sent as data[attributes][unique_code],
            // alongside the same type and id parts that combinePin sends.
            partMap["data[attributes][unique_code]"] = Utils.createPartFromString(pin)

            val response = api.saveSixDigitPin(partMap).execute()

            logger.debug("$TAG setCustomPinSixDigit", "Response code:", response.code())
            if (!response.isSuccessful) {
                logger.error("$TAG setCustomPinSixDigit", "Bad response:", response.body(),
                    ", error body: ", response.errorBody()?.string())
                false
            } else {
                true
            }
        }
    }
}
