/*
 * Sends user feedback as multipart form data, with up to three attachments, to a feedback
 * endpoint. Construction loads session settings and captures a params string. It also logs
 * permission, ringer and network state and loads attachments, and these values stay fixed for the
 * instance. Each send builds form fields from the message and stored params and calls the Retrofit
 * service on the IO dispatcher. The outcome reaches the caller only through the callback.
 */
package com.elnorel.elnorel.ui.help.data.repository

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.api.services.IFeedbackApi
import com.elnorel.elnorel.domain.model.JsonApiError
import logging3.AppLogger
import com.elnorel.elnorel.utils.PermissionChecker
import feedback.AttachmentLoader
import feedback.ParamsProvider
import feedback.SessionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import result.ApiResult

class HelpRepositoryImpl(
    private val context: Context,
): HelpRepository {

    private val settings = SessionSettings(context)
    private val paramsProvider = ParamsProvider(context)
    private val permissionChecker = PermissionChecker()
    private val attachmentLoader = AttachmentLoader(context)

    /**
     * Filled once in init from ParamsProvider and sent unchanged as the params form field on every
     * request.
     */
    private var params = ""
    /**
     * Assigned at the end of init; only its first three entries are ever sent.
     */
    private val attachments: List<MultipartBody.Part>

    /**
     * Built on first access, so the Retrofit service is created on the first send rather than at
     * construction.
     */
    val feedbackAPI: IFeedbackApi by lazy {
        RetrofitSingleton.getRetrofit().create(IFeedbackApi::class.java)
    }

    /**
     * Runs once per instance; the params and attachments gathered here are reused by every later
     * send, so later changes are not seen by this instance.
     */
    init {
        settings.load()
        params = paramsProvider.getParams()
        logPermissionState()
        logAudioState()
        logNetworkState()
        attachments = attachmentLoader.load()
    }

    /**
     * Field names use bracketed data/attributes keys; type and platform are fixed strings, while
     * message comes from the call and params from init.
     */
    private fun buildFormParts(message: String): HashMap<String, RequestBody> {
        return  hashMapOf<String, RequestBody>().apply {
            this["data[type]"] = Utils.createPartFromString("mobile_user_feedbacks")
            this["data[attributes][message]"] = Utils.createPartFromString(message)
            this["data[attributes][params]"] = Utils.createPartFromString(params)
            this["data[attributes][platform]"] = Utils.createPartFromString("Android")
        }
    }

    private fun logAudioState() {
        // If the service is unavailable the cast yields null and nothing is logged.
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        am?.let {
            val mode = am.ringerMode
            // Any ringer value outside the three known modes is logged as UNKNOWN.
            val state = when (mode) {
                AudioManager.RINGER_MODE_SILENT -> "SILENT"
                AudioManager.RINGER_MODE_VIBRATE -> "VIBRATE"
                AudioManager.RINGER_MODE_NORMAL -> "NORMAL"
                else -> "UNKNOWN"
            }
            AppLogger.info(APP_TAG_FEEDBACK, "Ringer mode: $state")
        }

    }

    private fun logNetworkState() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.let {
            AppLogger.info(APP_TAG_FEEDBACK, "Network metered: ${cm.isActiveNetworkMetered}")
            // Each background restriction status is logged by its constant name, and any other
            // value is logged as UNKNOWN.
            val state = when (cm.restrictBackgroundStatus) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> "RESTRICT_BACKGROUND_STATUS_DISABLED"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "RESTRICT_BACKGROUND_STATUS_ENABLED"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "RESTRICT_BACKGROUND_STATUS_WHITELISTED"
                else -> "UNKNOWN"
            }
            AppLogger.info(APP_TAG_FEEDBACK, "Network restrict background status: $state")
        }
    }

    private fun logPermissionState() {
        AppLogger.info(APP_TAG_FEEDBACK, "Is Phone Notifications permissions enabled ${permissionChecker.isNotificationsEnabled(context)}")
        AppLogger.info(APP_TAG_FEEDBACK, "Is Phone Camera permissions enabled ${permissionChecker.isCameraEnabled(context)}")
        AppLogger.info(APP_TAG_FEEDBACK, "Is Phone Microphone permissions enabled ${permissionChecker.isMicrophoneEnabled(context)}")
    }

    override fun sendErrorRequest(message: String, callback: (ApiResult<Boolean, JsonApiError>) -> Unit) {
        // Returns at once; the request runs in a new scope on the IO dispatcher, and the callback
        // is invoked on that background thread, not the caller's.
        CoroutineScope(Dispatchers.IO).launch {
            val formParts = buildFormParts(message)
            // The endpoint is resolved from DomainManager on each call rather than cached.
            val feedBacksEndPoint = DomainManager.getFeedbacksApi(context)
            try {
                // Up to three attachments are sent; missing ones are passed as null
                val response = feedbackAPI.sendFeedbackV4(
                    feedBacksEndPoint, formParts, attachments.getOrNull(0), attachments.getOrNull(1), attachments.getOrNull(2)
                )
                if (response.isSuccessful) {
                    AppLogger.info(APP_TAG_REPOSITORY, "Successfully sent HelpRequest")
                } else {
                    // The error body is read as text for the log, with "Unknown Error" used when
                    // there is no body.
                    AppLogger.error(APP_TAG_REPOSITORY, response.errorBody()?.string() ?: "Unknown Error")
                    // A non-successful response reports ApiResult() with no value and returns, so
                    // the true result below is not also sent.
                    callback(ApiResult())
                    return@launch
                }
                // Reports true for a success response. False is reported when an exception is
                // thrown.
                callback(ApiResult(true))
            } catch (e: Exception) {
                AppLogger.error(APP_TAG_REPOSITORY, "Error sending feedback", e)
                callback(ApiResult(false))
            }
        }

    }

    companion object {
        private const val APP_TAG_FEEDBACK = "Feedback"
        private const val APP_TAG_REPOSITORY = "HelpRepositoryImpl"
    }
}
