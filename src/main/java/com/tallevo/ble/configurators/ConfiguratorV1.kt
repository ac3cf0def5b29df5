/*
 * Reads and writes lock parameters, choosing a route by Parameter subtype. Door-ajar timing uses
 * the Lock model and the remote repository. Door sense uses door-state and magnetometer-reset
 * commands. Handing is gated on lock capabilities. All else goes through generic
 * GetSetting/SetSetting commands on the LockConnection. Success returns the same Parameter
 * instance, mutated in place.
 */
package com.tallevo.ble.configurators

import com.tallevo.August
import com.tallevo.ble.connection.LockConnection
import com.tallevo.ble.connection.supporting.Command
import com.tallevo.error.AugustInternalOperationException
import com.tallevo.model.Lock
import com.tallevo.network.AuResult
import com.tallevo.util.CapabilitiesInput
import com.tallevo.util.LockCapabilitiesUtil
import com.google.gson.JsonObject

/**
 * [ConfiguratorV1] handles reading and writing the configuration settings of a lock.
 */
class ConfiguratorV1(
    val lock: Lock,
    val connection: LockConnection
) : Configurator {

    companion object Factory {
        fun create(lock: Lock, connection: LockConnection): ConfiguratorV1 {
            return ConfiguratorV1(lock, connection)
        }
    }

    /**
     * Copies the "value" field of the response's "payload" object into setting.value, letting the
     * subclass's value setter convert the JsonElement; any non-Success result becomes a generic
     * read error.
     */
    private suspend fun sendParameterCommand(setting: Parameter<*>): AuResult<Parameter<*>> {
        return when (val result = connection.send(Command.GetSetting(setting))) {
            is AuResult.Success -> {
                val value = result.value
                setting.value = (value as JsonObject).get("payload").asJsonObject.get("value")
                AuResult.Success(setting)
            }
            else -> AuResult.Failure(Error("Unable to read ${setting.name}"))
        }
    }

    override suspend fun read(setting: Parameter<*>): AuResult<Parameter<*>> {
        return when (setting) {
            is Parameter.DoorAjarAlertTime -> {
                // Read from the cached Lock model with no BLE traffic; a null timing counts as the
                // lock not supporting door ajar alerts.
                val timing = lock.doorAjarTiming
                if (timing != null) {
                    setting.value = timing
                    AuResult.Success(setting)
                } else {
                    AuResult.Failure(Error("Unable to retrieve door ajar alert setting because lock does not support door ajar alerts"))
                }
            }
            is Parameter.DoorSense -> {
                when (val result = connection.send(Command.GetDoorState(setting))) {
                    is AuResult.Success -> {
                        val value = result.value
                        if (value is JsonObject) {
                            // Enabled means the reported state is anything but "Init": "Init"
                            // gives false, any other string gives true.
                            setting.value = value.get("payload").asJsonObject.get("value").asString != "Init"
                            AuResult.Success(setting)
                        } else {
                            AuResult.Failure(Error("Unable to read door sense setting"))
                        }
                    }
                    is AuResult.Failure -> result
                }
            }
            is Parameter.HandingLock -> {
                // Serial and id must be non-null or this throws; a missing capability lookup falls
                // back to false, so the request is refused.
                val capabilitiesInput = CapabilitiesInput(lock.serial!!, lock.id!!)
                val supportsHanding = LockCapabilitiesUtil.getLockCapabilities(capabilitiesInput)?.uxCapabilities?.supportsAutoHandingLock ?: false
                if (!supportsHanding) {
                    val e = AugustInternalOperationException(
                        AugustInternalOperationException.InternalOperationErrorCode.LOCK_HANDING_NOT_SUPPORTED,
                        AugustInternalOperationException.InternalOperationErrorCode.LOCK_HANDING_NOT_SUPPORTED.errorString
                    )
                    AuResult.Failure(e)
                } else {
                    sendParameterCommand(setting)
                }
            }
            else -> sendParameterCommand(setting)
        }
    }

    override suspend fun write(setting: Parameter<*>): AuResult<Parameter<*>> {
        return when (setting) {
            is Parameter.DoorAjarAlertTime -> {
                // A missing id fails before any request is sent; the value goes under the
                // parameter's name and must be an Int for the cast.
                val id = lock.id ?: return AuResult.Failure(Error("Unable to update door ajar alert timing"))
                val params = JsonObject()
                params.addProperty(setting.name, setting.value as Int)
                val result = August.remoteRepo.updateLock(id, params)
                if (result is AuResult.Success) {
                    AuResult.Success(setting)
                } else {
                    AuResult.Failure(Error("Unable to update door ajar alert timing"))
                }
            }
            is Parameter.DoorSense -> {
                // Only disabling is done here, by resetting the magnetometer; true or null is
                // rejected.
                if (setting.value == false) {
                    when (val result = connection.send(Command.ResetMagnetometer)) {
                        is AuResult.Success -> AuResult.Success(setting)
                        is AuResult.Failure -> result
                    }
                } else {
                    AuResult.Failure(Error("Door sense can only be enabled in calibration"))
                }
            }
            else -> {
                // Any non-Success result is replaced by a generic error naming the setting, so the
                // connection's own failure is not passed on.
                when (val result = connection.send(Command.SetSetting(setting))) {
                    is AuResult.Success -> AuResult.Success(setting)
                    else -> AuResult.Failure(Error("Unable to write ${setting.name}"))
                }
            }
        }
    }
}
