/*
 * Sends help requests as multipart feedback and gathers device diagnostics for them. Construction
 * does the diagnostic work up front: the init block reports device status, stores version info in
 * deviceParams and logs permissions, ringer mode and network state, and only then are the log
 * attachments collected. Each sendErrorRequest call builds a form from the message and the stored
 * deviceParams, resolves the endpoint through DomainManager and posts it on the IO dispatcher.
 * Failures are logged and returned as a result, never thrown.
 */
package com.elnorel.elnorel.feature.help.data.repository

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import app.feedback.diagnostics.AppInfoProvider
import app.feedback.diagnostics.DeviceStatusReporter
import app.feedback.diagnostics.LogFileCollector
import app.support.ResponseUtils
import com.elnorel.elnorel.data.retrofit_api.FeedbackApi
import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.JsonApiError
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.utils.PermissionChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.AppLogger
import okhttp3.RequestBody
import reporting.IssueReporter

class HelpRepositoryImpl
    (private val context: Context) : IssueReporter {


    private val settingsStore = DeviceStatusReporter(context)

    private val paramsProvider = AppInfoProvider(context)
    private val helper = PermissionChecker()
    private val helpItemSource = LogFileCollector(context)

    // Empty only until the init block fills it; buildFeedbackForm reads it, and it is never
    // refreshed after construction.
    private var deviceParams: String = ""

    companion object {
        private fun createFeedbackApi(): FeedbackApi {
            return RetrofitSingleton.getRetrofit()
                .create(FeedbackApi::class.java)
        }
    }

    // Runs after the four property initializers above and before attachments below, because Kotlin
    // runs initializers and init blocks in source order. These calls execute on whatever thread
    // constructs the repository.
    init {
        settingsStore.reportStatus()
        deviceParams = paramsProvider.buildVersionInfo()

        logPermissions()
        logRingerMode()
        logNetworkState()
    }

    // Collected once, after the init block has logged, and reused by every send rather than
    // gathered again per request.
    private val attachments = helpItemSource.collectLogParts()

    // The Retrofit service is built on first use, which happens inside the try in
    // sendErrorRequest, so a failure creating it is caught there.
    val feedbackApi by lazy { createFeedbackApi()}


    // Returns BmxResult(true) for a 2xx response and a no-argument BmxResult() for an HTTP error
    // response. It returns BmxResult(false) when anything throws, including a null endpoint from
    // DomainManager, which fails at the !! inside the try.
    override suspend fun sendErrorRequest(message: String): BmxResult<Boolean, JsonApiError> {

        return withContext(Dispatchers.IO) {
            val map = buildFeedbackForm(message)
            val feedbacksApi = DomainManager.getFeedbacksApi(context)
            try {
                // Up to three log attachments; missing ones are sent as null
                val response = feedbackApi.sendFeedbackV4(feedbacksApi!!,map,attachments.getOrNull(0),attachments.getOrNull(1),attachments.getOrNull(2))

                if (response.isSuccessful) {
                    AppLogger.coreLogger.logInfo("HelpRepositoryImpl", "Successfully sent HelpRequest")
                } else {
                    // The error body's text is logged, or "Unknown Error" when there is none.
                    AppLogger.coreLogger.logErrorMessage("HelpRepositoryImpl", response.errorBody()?.string() ?: "Unknown Error")
                    return@withContext BmxResult()
                }
                return@withContext BmxResult(true)
            } catch (e: Exception) {
                AppLogger.coreLogger.logErrorMessage("HelpRepositoryImpl", "Error sending feedback", e)
                return@withContext BmxResult(false)
            }
        }
    }

    // Builds the text parts with bracketed nested keys, so a message "App crashes" becomes part
    // data[attributes][message] beside the fixed type and platform values.
    private fun buildFeedbackForm(message: String): HashMap<String, RequestBody> {
        val formData = HashMap<String, RequestBody>()

        formData["data[type]"] = ResponseUtils.createTextRequestBody("mobile_user_feedbacks")
        formData["data[attributes][message]"] = ResponseUtils.createTextRequestBody(message)
        formData["data[attributes][params]"] = ResponseUtils.createTextRequestBody(deviceParams)
        formData["data[attributes][platform]"] = ResponseUtils.createTextRequestBody("Android")


        return formData
    }

    // Logs nothing when the audio service is unavailable; unrecognised ringer values are logged as
    // UNKNOWN.
    private fun logRingerMode() {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let {
            val ringerModeString = when (it.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> "NORMAL"
                AudioManager.RINGER_MODE_SILENT -> "SILENT"
                AudioManager.RINGER_MODE_VIBRATE -> "VIBRATE"
                else -> "UNKNOWN"
            }
            AppLogger.coreLogger.logInfo("Feedback", "Ringer mode: $ringerModeString")
        }
    }

    // Logs whether the active network is metered and maps the background data restriction constant
    // to its name, with UNKNOWN for other values. Nothing is logged if the service is null.
    private fun logNetworkState() {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
            AppLogger.coreLogger.logInfo("Feedback", "Network metered: ${it.isActiveNetworkMetered}")
            val restrictBackgroundStatusString = when (it.restrictBackgroundStatus) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> "RESTRICT_BACKGROUND_STATUS_DISABLED"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "RESTRICT_BACKGROUND_STATUS_WHITELISTED"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "RESTRICT_BACKGROUND_STATUS_ENABLED"
                else -> "UNKNOWN"
            }
            AppLogger.coreLogger.logInfo("Feedback", "Network restrict background status: $restrictBackgroundStatusString")
        }
    }

    private fun logPermissions() {
        AppLogger.coreLogger.logInfo("Feedback", "Is Phone Notifications permissions enabled ${helper.hasNotificationPermission(context)}")
        AppLogger.coreLogger.logInfo("Feedback", "Is Phone Camera permissions enabled ${helper.hasCamera(context)}")
        AppLogger.coreLogger.logInfo("Feedback", "Is Phone Microphone permissions enabled ${helper.hasRecordAudio(context)}")
    }

}
