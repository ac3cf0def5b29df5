/*
 * Serves locks from the device instance manager, either as one-off lookups or as flows that
 * re-emit on each update of the manager's device list, and for in-range locks also on each update
 * of its range map. Ids are lowercased before each lookup.
 */
package com.assaabloy.smartdevicekit.shared.services.device

import app.notification.LockIdentity
import deviceinstance.DeviceInstanceManager
import deviceprovider.DeviceProvider
import u3.GeneralError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import app.lock.device.LockShareHolder
import lock2.Lock2ShareHolder

/** DeviceProvider implementation backed by the device instance manager. */
class DeviceProviderImpl(
    private val deviceInstanceManager: DeviceInstanceManager
) : DeviceProvider {
    override fun getLock(id: String): LockShareHolder? {
        // findDeviceById lowercases as well; lowercasing twice yields the same id.
        val device = findDeviceById(id.lowercase())

        // Should return null if cannot find locks
        return device?.let {
            // Throw exception in other cases (wrong types)
            it as? LockShareHolder ?: throw GeneralError.create("Device $id is NOT a lock, type: ${it.type}")
        }
    }

    /**
     * Devices that are not LockShareHolder are dropped from each emission.
     */
    override fun getLocksFlow(): Flow<List<LockShareHolder>> =
        deviceInstanceManager.observeDevices().map { devices ->
            devices.filterIsInstance<LockShareHolder>()
        }

    /**
     * combine emits only after both flows have emitted once. A lock with no entry in the range map
     * counts as in range: with states {a: false}, lock a maps to false and lock b maps to true.
     */
    override fun getInRangeLocksFlow(): Flow<List<Pair<Lock2ShareHolder, Boolean>>> =
        combine(deviceInstanceManager.observeDevices(), deviceInstanceManager.observeInRange()) { devices, states ->
            devices.filterIsInstance<Lock2ShareHolder>().map { lock ->
                lock to (states[lock.id] ?: true)
            }
        }

    fun findDeviceById(id: String): LockIdentity? = deviceInstanceManager.getDevice(id.lowercase())
}
