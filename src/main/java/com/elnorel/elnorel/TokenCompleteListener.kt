/*
 * Receives the result of the FCM instance-ID request started by OnAppUpdateReceived. On success
 * with a non-null token it stores the token under "register_token_on_server", then passes it to
 * ListenerService.registerToken. A failed task or null result is only logged with the task's
 * exception.
 */
package com.elnorel.elnorel

import android.content.Context
import android.content.SharedPreferences
import com.elnorel.elnorel.fcm.ListenerService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import kotlin.concurrent.thread

/**
 * Handles the FCM token result requested after an app update.
 */
internal class TokenCompleteListener(private val preferences: SharedPreferences, private val context: Context) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        val isSuccessful = task.isSuccessful && task.result != null
        if (isSuccessful) {
            val token = task.result?.token ?: return
            // commit() writes synchronously, so it runs on a new thread, and the token is saved
            // before registration begins.
            thread {
                preferences.edit()
                        .putString("register_token_on_server", token)
                        .commit()
                ListenerService.registerToken(context, token)
            }
        } else {
            Logger.warn("OnAppUpdateReceived/onReceive", "FCM getInstanceId failed", task.exception)
        }
    }
}
