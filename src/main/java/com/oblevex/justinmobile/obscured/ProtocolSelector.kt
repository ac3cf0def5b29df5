/*
 * Picks and caches one MasterDeviceManager per protocol. Devices that are not connectable get a
 * BleConnectionFlow under LEGACY, and connectable ones get a BluenetProtocol under BLUENET. The
 * first manager built for each type is kept for the life of the process, with that first call's
 * context and service. Later calls only point it at the new device through setDevice.
 */
package com.oblevex.justinmobile.obscured

import android.content.Context
import com.oblevex.justinmobile.sdk.ble.JustinBleService
import java.util.concurrent.ConcurrentHashMap

object ProtocolSelector {

    private val protocolCache = ConcurrentHashMap<ProtocolType, MasterDeviceManager>()

    fun selectProtocol(
        context: Context,
        justinBleService: JustinBleService,
        justinBluetoothDevice: ScannedDevice
    ): MasterDeviceManager {
        val mdManager: MasterDeviceManager
        // The argument to putIfAbsent is built on every call, and that new manager is thrown away
        // when the type is already cached.
        if (!justinBluetoothDevice.isConnectable()) {
            protocolCache.putIfAbsent(
                ProtocolType.LEGACY,
                BleConnectionFlow(context, justinBleService, justinBluetoothDevice)
            )
            mdManager = protocolCache[ProtocolType.LEGACY]!!
        } else {
            protocolCache.putIfAbsent(
                ProtocolType.BLUENET,
                BluenetProtocol(context, justinBleService, justinBluetoothDevice)
            )
            mdManager = protocolCache[ProtocolType.BLUENET]!!
        }
        mdManager.setDevice(justinBluetoothDevice)
        return mdManager
    }

    private enum class ProtocolType {
        LEGACY,
        BLUENET
    }
}
