package com.assaabloy.smartdevicekit.shared.entities.locks.shares

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity

/**
 * The lock models that the kit knows, each with the product id that its advertisement carries at
 * the type index, and the channels that it can be reached on. LockSpec.FINDER maps an advertised
 * product id back to its model, UNSUPPORTED when none has it.
 */
enum class LockModels(
    private val id: Byte,
    private val channels: List<DeviceConnectivity>,
) : LockSpec {
    AURA(1, listOf(DeviceConnectivity.BLE)),
    HALO_TOUCHSCREEN(2, listOf(DeviceConnectivity.BLE, DeviceConnectivity.WIFI)),
    HALO_KEYPAD(3, listOf(DeviceConnectivity.BLE, DeviceConnectivity.WIFI)),
    HALO_FINGERPRINT(4, listOf(DeviceConnectivity.BLE, DeviceConnectivity.WIFI)),
    UNITE(5, listOf(DeviceConnectivity.BLE)),
    PREMIS(6, listOf(DeviceConnectivity.BLE)),
    UNSUPPORTED(0, emptyList());

    override fun getProductId(): Byte = id

    override fun getConnectivities(): List<DeviceConnectivity> = channels

    /**
     * How many events the lock's log keeps: its event indices run 1..maxEventCount and then wrap
     * (the synchronizer expands a read index by the thousands of the lock's timeline).
     */
    val maxEventCount: Int
        get() = 1000
}
