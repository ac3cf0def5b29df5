/*
 * Receives Android broadcasts and passes each intent's action and a string extra to the LogSink
 * listeners kept in a companion-object list, so every receiver instance shares one set of
 * listeners. Adding, removing and delivering all lock that same list. An intent with no action is
 * logged as an error and not delivered.
 */
package com.oblevex.justinmobile.sdk.ble.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblevex.justinmobile.obscured.LogSink
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.ArrayList
import java.util.Collections

/**
 * Forwards received BLE service broadcasts to the registered listeners.
 */
internal class BleServiceEventManager : BroadcastReceiver() {

    private val logger: ILogger = LoggerFactory.getLogger(BleServiceEventManager::class.java)

    override fun onReceive(context: Context, intent: Intent) {
        notifyListeners(intent)
    }

    private fun notifyListeners(intent: Intent) {
        // Iterating a synchronizedList still needs this manual lock, so that addListener or
        // removeListener cannot change the list in the middle of the loop.
        synchronized(listeners) {
            listeners.forEach { sink ->
                val action = intent.action
                // If the intent lacks this extra, data is null and is passed to the sink
                // unchanged.
                val data = intent.getStringExtra("com.oblevex.bluetooth.EXTRA_DATA")
                // The check sits inside the loop, so a null action logs one error per listener,
                // and nothing at all when no listeners are registered.
                if (action != null) {
                    sink.log(action, data)
                } else {
                    logger.error("Received a broadcast intent with null action, won't notify")
                }
            }
        }
    }

    companion object {
        private val listeners: MutableList<LogSink> = Collections.synchronizedList(ArrayList())

        fun addListener(listener: LogSink) {
            synchronized(listeners) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: LogSink) {
            synchronized(listeners) {
                listeners.remove(listener)
            }
        }
    }
}
