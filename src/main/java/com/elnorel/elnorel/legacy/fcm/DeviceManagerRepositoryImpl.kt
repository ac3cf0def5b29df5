/*
 * Tells the server that this device is still active by sending a multipart request to a URL built
 * from the stored device ID. reportDeviceIsActive does the work as a suspend function, and
 * reportDeviceIsActiveHelper runs it in a new IO coroutine for callers outside coroutines. Only
 * the missing-network case escapes as an exception; failures inside the request are logged and
 * swallowed.
 */
package com.elnorel.elnorel.legacy.fcm

import android.accounts.NetworkErrorException
import android.preference.PreferenceManager

import com.elnorel.elnorel.model.dto.DeviceRegistrationAPI
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.NetworkUtils

import java.io.IOException
import java.net.UnknownHostException
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.RequestBody

object DeviceManagerRepositoryImpl : DeviceManagerRepository {

    /**
     * Created on first use from the shared Retrofit instance, so the API interface is built only
     * when a report is first sent.
     */
    val registrationAPI: DeviceRegistrationAPI by lazy {
        RetrofitSingleton.getRetrofit().create(DeviceRegistrationAPI::class.java)
    }

    override suspend fun reportDeviceIsActive() {
        val context = ElnoRelApplication.getInstance()
        // Thrown before the try block, so it reaches the caller instead of being caught by the
        // Throwable handler below.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw NetworkErrorException()
        }

        try {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
            val deviceId = preferences.getString("register_device_id_on_server", null)
                // With no stored ID there is no device path to call, so it returns without making
                // a request.
                if (deviceId.isNullOrBlank()) {
                    Logger2.d("DeviceManagerRepositoryImpl", "Device ID is null or blank")
                    return
                }

                val args = HashMap<String, RequestBody>()
                args["device[attributes][client]"] = Utils.createPartFromString("android")

                // For a stored ID of abc, the URL is the V4 API domain followed by
                // users/devices/abc.
                val url = DomainManager.getAPIDomainV4(context.applicationContext) +
                        "users/devices/" + deviceId
                val response = registrationAPI.reportDeviceIsActive(url, args)
                // A non-success status only produces a log line and does not throw, so callers
                // cannot tell it apart from success.
                if (!response.isSuccessful) {
                    Logger2.d("DeviceManagerRepositoryImpl", "onResponse error: ${response.errorBody()?.toString()}")
                }
        } catch (e: UnknownHostException) {
            Logger2.d("DeviceManagerRepositoryImpl", "UnknownHostException: ${e.message}")
        } catch (e: IOException) {
            Logger2.d("DeviceManagerRepositoryImpl", "IOException: ${e.message}")
        } catch (e: Throwable) {
            Logger2.d("DeviceManagerRepositoryImpl", "Exception: ${e.message}")
        }
    }

    fun reportDeviceIsActiveHelper() {
        // A new scope is created on each call and not kept, so the launched job cannot be
        // cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                reportDeviceIsActive()
            } catch (e: NetworkErrorException) {
                Logger2.d("DeviceManagerRepositoryImpl", e.message)
            }
        }
    }
}
