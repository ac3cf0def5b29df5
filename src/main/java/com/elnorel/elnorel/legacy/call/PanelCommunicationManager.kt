package com.elnorel.elnorel.legacy.call

import android.content.Context
import com.elnorel.elnorel.model.dto.APIPanelCommunication
import com.elnorel.elnorel.api.PanelCommunicationBody
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.legacy.preferences.AccountPreferences
import com.elnorel.elnorel.notification.BmxFirebaseMessagingService
import com.elnorel.elnorel.utils.AppLifecycleListener
import logging3.AppLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import applock.AppLockState

/**
 * A single object, so one stored guid is shared by every sender in the process.
 */
object PanelCommunicationManager {

    enum class MobileCommand {
        call_accepted,
        call_ended,
        toggle_camera,
        open_door,
        elnorel_is_active_notification
    }

    /**
     * Guid, store for the time of the call
     */
    private var guid: String? = null

    /**
     * Passing null clears the guid, and is-active commands are then dropped until a new one is
     * set.
     */
    fun setGuid(newGuid: String?) {
        guid = newGuid
    }

    /**
     * Sends commands to the panel
     *
     * @param context the context to get access to shared preferences
     * @param command the command to send
     * @param bodyFlagA arbitrary flag with true/false value. it depends on the command
     * @param bodyFlagB arbitrary flag with true/false value. it depends on the command
     */
    fun sendCommand(
        context: Context?,
        command: MobileCommand,
        bodyFlagA: Boolean = false,
        bodyFlagB: Boolean = false,
        guidOverride: String? = null,
        sourceIdOverride: Int? = -1,
        ignoreBackground: Boolean = false
    ) {
        /**
         * Background check
         */
        var context = context
        if (context == null) {
            context = ElnoRelApplication.getInstance().applicationContext
        }
        // Commands are dropped while the app is in the background unless ignoreBackground is set.
        // This runs before the guid checks, so nothing is logged as an error.
        if (!AppLifecycleListener.isForeground() && !ignoreBackground) {
            AppLogger.log("PanelCommunication/send_"  + command.name.lowercase() + ":", "ignore (BG)")
            return
        }

        /**
         * We are checking the guid only if we are sending elnorel_is_active_notification
         */
        if (command == MobileCommand.elnorel_is_active_notification && guid == null) {
            AppLogger.log(
                "PanelCommunication/send_is_active_notification:",
                "no guid to send"
            )
            return
        }

        // guidOverride takes precedence over the stored guid, but an is-active command still needs
        // the stored guid set, as checked above.
        val guid = guidOverride ?: guid

        if (guid == null) {
            AppLogger.logError("PanelCommunication/send_" + command.name.lowercase() + ":", "Cannot get guid")
            return
        }
        // A source id is required: the default -1 and null both abort, so callers must always pass
        // one.
        if (sourceIdOverride == null || sourceIdOverride == -1) {
            AppLogger.logError("PanelCommunication/send_" + command.name.lowercase() + ":", "Cannot get source Id")
            return
        }

        dispatchCommand(
            context,
            PanelCommunicationBody(
                sourceIdOverride,
                guidOverride ?: guid,
                bodyFlagA,
                bodyFlagB
            ), command, ignoreBackground
        )
    }

    private fun dispatchCommand(
        context: Context?,
        body: PanelCommunicationBody,
        command: MobileCommand,
        ignoreBackground: Boolean
    ) {
        AppLogger.log(
            "PanelCommunication",
            "Sending command: ", command, ", source: " + body.sourceId + ", ignoreBG:" + ignoreBackground
        )

        // Multiple devices: in the foreground and unlocked, an is-active notification
        // the user did not accept on this device is not sent
        if(!ignoreBackground && 
            command == MobileCommand.elnorel_is_active_notification &&
            BmxFirebaseMessagingService.currentToken && !AppLockState.isLocked() &&
            AccountPreferences.isMultipleDevice(context ?: ElnoRelApplication.getInstance().applicationContext)) {
            AppLogger.log("PanelCommunication", "Ignore request, MU & FG and user did not accept the call")
            return
        }

        // Create the panel communication client
        val communicationClient = RetrofitSingleton.getRetrofit().create(APIPanelCommunication::class.java)

        // Based on the command that is sent, we need to call a different endpoint
        val temporaryCall = when (command) {
            // The when is used as a value, so it must cover every MobileCommand, and a new command
            // needs its own endpoint here.
            MobileCommand.elnorel_is_active_notification -> {
                communicationClient.isActive(body)
            }

            MobileCommand.call_accepted -> {
                communicationClient.accepted(body)
            }

            MobileCommand.open_door -> {
                communicationClient.openDoor(body)
            }

            MobileCommand.call_ended -> {
                communicationClient.ended(body)
            }

            MobileCommand.toggle_camera -> {
                communicationClient.toggleCamera(body)
            }
        }

        // Some logs and execute the request
        AppLogger.log("PanelCommunication/send:", "Sending command: $command, sourceId: ${body.sourceId}")
        // The request runs asynchronously, so sendCommand returns before any response is known.
        temporaryCall.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                AppLogger.log("PanelCommunication/send:", "onResponse status code:", response.code(), ", sourceId: ${body.sourceId}")
                if (!response.isSuccessful) {
                    AppLogger.log("PanelCommunication/send:", "onResponse error: " + response.errorBody()?.string())
                }
                // The guid is cleared after any response to an is-active command, success or
                // error, but it is kept on onFailure.
                if (command == MobileCommand.elnorel_is_active_notification) {
                    guid = null
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                AppLogger.logError("PanelCommunication/send:", "onFailure:", t)
            }
        })
    }
}
