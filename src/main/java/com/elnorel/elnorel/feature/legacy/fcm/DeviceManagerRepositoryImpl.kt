/*
 * Tells the server that this device is still active, using the device id saved in default shared
 * preferences. reportDeviceIsActiveHelper starts the suspend call on a new IO coroutine. The
 * suspend call sends its request through a Retrofit service that is created once, on first use,
 * and it logs the outcome instead of returning it.
 */
package com.elnorel.elnorel.feature.legacy.fcm

import android.accounts.NetworkErrorException
import android.preference.PreferenceManager
import app.support.DimensionUtils
import app.support.Logger2
import app.support.ResponseUtils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.model.dto.DeviceRegistrationAPI
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging2.CallMediaState
import okhttp3.RequestBody

object DeviceManagerRepositoryImpl : CallMediaState {

    private fun createApi(): DeviceRegistrationAPI = RetrofitSingleton.getRetrofit().create(DeviceRegistrationAPI::class.java)

    /**
     * Built only on first access, so the Retrofit service is created once and shared by every
     * later report.
     */
    val api: DeviceRegistrationAPI by lazy { createApi() }

    @Throws(NetworkErrorException::class)
    override suspend fun reportDeviceIsActive() {
        val context = ElnoRelApplication.getInstance()

        // This check sits outside the try, so a missing connection is the only failure that
        // reaches the caller as an exception; every later failure is only logged.
        if (!DimensionUtils.isNetworkAvailable(context)) {
            throw NetworkErrorException()
        }

        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            val deviceId = preferences.getString("register_device_id_on_server", null)

            // With no saved id there is no device path to build, so no request is sent.
            if (deviceId.isNullOrBlank()) {
                return
            }

            // call activation request
            val params = HashMap<String, RequestBody>()
            params["device[attributes][client]"] = ResponseUtils.createTextRequestBody("android")

            val url = DomainManager.getAPIDomainV4(context.applicationContext) + "users/devices/$deviceId"

            // A non-2xx status does not throw here and is only logged below; network and other
            // failures end up in the catches.
            val response = api.reportDeviceIsActive(url, params)
            Logger2.info("DeviceManagerRepositoryImpl", "Register Device ID is successful: ${response.isSuccessful}")

            if (!response.isSuccessful) {
                response.errorBody()?.let { Logger2.error("DeviceManagerRepositoryImpl", "onResponse error: ${it.string()}") }
            }
        } catch (e: UnknownHostException) {
            Logger2.error("DeviceManagerRepositoryImpl", "UnknownHostException: ${e.message}")
        } catch (e: IOException) {
            Logger2.error("DeviceManagerRepositoryImpl", "IOException: ${e.message}")
        } catch (e: Throwable) {
            Logger2.error("DeviceManagerRepositoryImpl", "Exception: ${e.message}")
        }
    }

    fun reportDeviceIsActiveHelper() {
        // The scope is not kept, so the caller can neither wait for nor cancel the report. Only
        // the no-network exception needs catching here, because the other failures are handled
        // inside.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                reportDeviceIsActive()
            } catch (e: NetworkErrorException) {
                Logger2.error("DeviceManagerRepositoryImpl", e.message)
            }
        }
    }
}
