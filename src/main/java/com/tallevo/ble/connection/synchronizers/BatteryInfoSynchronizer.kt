/*
 * Reads the lock's battery voltage over its connection and stores it through a state manager for
 * that lock. Capabilities are fetched first by serial and ID. A telemetry command is then sent,
 * and its reply is unwrapped to a JSON object, reduced to an integer and passed on.
 */
package com.tallevo.ble.connection.synchronizers

import com.tallevo.Log
import com.tallevo.batteryInfo.BatteryInfoStateManager
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.network.getOrThrow
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.tallevo.util.extractIntValue
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

class BatteryInfoSynchronizer(val lockConnection: Connection) {

    suspend fun syncBatteryInfo() {

        val lockCapabilities = LockCapabilitiesUtil.getLockCapabilities(
            CapabilitiesInput(
                lockConnection.lock.serial,
                lockConnection.lock.id,
            )
        )

        // This check runs outside the try, so only failures from the telemetry read onward are
        // logged and swallowed. A missing or empty module list skips the read.
        if (lockCapabilities?.supportedModules.isNullOrEmpty()) return

        try {
            Log.d("BatteryInfoSynchronizer", "Retrieving battery voltage for lock ${lockConnection.lock.id}")
            val command = Command.GetTelemetry("BATTERY_VOLTAGE")
            val response = lockConnection.send(command)
            // An error from unwrapping, a reply that is not a JsonObject, or a null lock ID a few
            // lines down all reach the generic catch and are only logged.
            val value = response.getOrThrow() as JsonObject
            val voltage = value.extractIntValue()

            val batteryInfoManager = BatteryInfoStateManager(lockConnection.lock.id!!, Dispatchers.IO)
            batteryInfoManager.updateBatteryVoltage(voltage)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("BatteryInfoSynchronizer", "Failed to retrieve battery voltage: ${e.message}")
        }
    }
}
