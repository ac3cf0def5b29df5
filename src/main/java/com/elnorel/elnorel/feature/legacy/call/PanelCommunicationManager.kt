/*
 * Sends call-control commands to a panel over Retrofit from one process-wide object. sendCommand
 * drops a command when the app is backgrounded, when there is no guid or when there is no source
 * id. sendRequest may also hold back the is-active notification on multi-user devices while a call
 * notification is shown. It then picks the endpoint for the command and enqueues the request
 * asynchronously. The stored guid is shared state. setGuid must run before an is-active
 * notification can be sent, and the callback clears it after any HTTP response to that command.
 */
package com.elnorel.elnorel.feature.legacy.call

import android.content.Context
import app.cyverio.CallFeatureFlags
import com.elnorel.elnorel.ElnoRelApplication
import notification.settings.NotificationHelper
import com.elnorel.elnorel.model.dto.APIPanelCommunication
import com.elnorel.elnorel.model.dto.PanelCommunicationBody
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import app.auth.config.SharedPreferencesUtil2
import logging3.AppLogger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.support.AppLifecycleObserver

object PanelCommunicationManager {
    /**
     * Fallback guid for commands that pass no sourceGuid. Cleared in
     * PanelCommunicationCallback.onResponse after an is-active reply.
     */
    private var guid: String? = null

    fun setGuid(guid: String?) {
        this.guid = guid
    }

    /**
     * With default arguments, sourceId is -1, so the call logs an error and sends nothing; a real
     * source id is always required.
     */
    fun sendCommand(
        context: Context?,
        command: MobileCommand,
        isActive: Boolean = false,
        isMuted: Boolean = false,
        sourceGuid: String? = null,
        sourceId: Int? = -1,
        ignoreBackground: Boolean = false,
    ) {
        var context: Context? = context
        // From here on, context is non-null.
        if (context == null) context = ElnoRelApplication.getInstance().applicationContext

        // Check background status
        if (!AppLifecycleObserver.isAppInForeground() && !ignoreBackground) {
            AppLogger.getCallLogger().logInfo(
                "PanelCommunication/send_" +
                        command.name.lowercase() + ":", "ignore (BG)"
            )
            return
        }

        //Check if guid is null and trying to send is_active_notification need to ignore
        if (command == MobileCommand.elnorel_is_active_notification && guid == null) {
            AppLogger.getCallLogger().logInfo(
                "PanelCommunication/send_is_active_notification:",
                "no guid to send"
            )
            return
        }

        //Verify no null guid
        val guid = sourceGuid ?: guid
        if (guid == null) {
            AppLogger.getCallLogger().logErrorMessage(
                "PanelCommunication/send_" + command.name.lowercase() + ":",
                "Cannot get guid"
            )
            return
        }

        //Verify source id
        if (sourceId == null || sourceId == -1) {
            AppLogger.getCallLogger().logErrorMessage(
                "PanelCommunication/send_" + command.name.lowercase() + ":",
                "Cannot get source Id"
            )
            return
        }

        //Send request
        sendRequest(
            context,
            PanelCommunicationBody(sourceId, sourceGuid ?: guid, isActive, isMuted),
            command,
            ignoreBackground
        )
    }

    /**
     * Runs after sendCommand's checks. It applies the multi-user call check, maps the command to a
     * service method and enqueues the call without blocking.
     */
    private fun sendRequest(
        context: Context?,
        communicationBody: PanelCommunicationBody,
        command: MobileCommand,
        ignoreBackground: Boolean,
    ) {
        AppLogger.getCallLogger().logInfo(
            "PanelCommunication", "Sending command: ", command,
            ", source: " + communicationBody.sourceId +
                    ", ignoreBG:" + ignoreBackground
        )
        // While a call notification is shown on a multi-user device, the is-active
        // notification is not sent until the user accepts the call.
        if (!ignoreBackground
            && command == MobileCommand.elnorel_is_active_notification
            && NotificationHelper.hasActiveCallNotification(context ?: ElnoRelApplication.getInstance().applicationContext)
            && !CallFeatureFlags.isEnabled()
        ) {
            // Repeats the application-context fallback so the multi-user lookup below always
            // receives a context.
            var context: Context? = context
            if (context == null) context = ElnoRelApplication.getInstance().applicationContext
            // On a single-user device, the is-active request is still sent despite the active call
            // notification.
            if (SharedPreferencesUtil2.isMultipleDevice(context!!)) {
                AppLogger.getCallLogger().logInfo(
                    "PanelCommunication",
                    "Ignore request, MU & FG and user did not accept the call"
                )
                return
            }
        }
        // A service proxy is built from the shared Retrofit instance on every request.
        val service: APIPanelCommunication =
            RetrofitSingleton.getRetrofit().create(APIPanelCommunication::class.java)
        // Exhaustive over all five MobileCommand values, so adding a command requires a branch
        // here.
        val call: Call<Void> = when (command) {
            MobileCommand.elnorel_is_active_notification -> service.isActive(
                communicationBody
            )

            MobileCommand.call_accepted -> service.accepted(communicationBody)
            MobileCommand.open_door -> service.openDoor(communicationBody)
            MobileCommand.call_ended -> service.ended(communicationBody)
            MobileCommand.toggle_camera -> service.toggleCamera(communicationBody)
        }
        val sourceId = communicationBody.sourceId
        AppLogger.getCallLogger()
            .logInfo("PanelCommunication/send:", "Sending command: " + command + ", sourceId: " + sourceId)
        call.enqueue(PanelCommunicationCallback("PanelCommunication/send:", communicationBody, command))
    }

    /**
     * Constant names are lowercased in log tags, for example open_door in
     * "PanelCommunication/send_open_door:".
     */
    enum class MobileCommand {
        call_accepted, call_ended, toggle_camera, open_door, elnorel_is_active_notification
    }

    /**
     * Logs the outcome of one enqueued command and, for is-active, clears the stored guid.
     */
    class PanelCommunicationCallback(
        private val tag: String,
        private val body: PanelCommunicationBody,
        private val command: MobileCommand,
    ) : Callback<Void?> {

        override fun onResponse(
            call: Call<Void?>,
            response: Response<Void?>,
        ) {
            AppLogger.getCallLogger().logInfo(
                tag, "onResponse status code:",
                response.code(), ", sourceId: " + body.sourceId
            )
            // A non-2xx status only logs the error body. Execution continues to the guid reset
            // below.
            if (!response.isSuccessful) {
                AppLogger.getCallLogger()
                    .logInfo(tag, "onResponse error: " + response.errorBody()?.string())
            }

            // Runs for any HTTP status, but onFailure does not reset it, so the guid survives
            // network errors and can be resent.
            if (command == MobileCommand.elnorel_is_active_notification) PanelCommunicationManager.guid = null
        }

        /**
         * Transport failures are only logged; nothing is retried.
         */
        override fun onFailure(call: Call<Void?>, t: Throwable) {
            AppLogger.getCallLogger().logErrorMessage(tag, "onFailure:", t)
        }
    }

}
