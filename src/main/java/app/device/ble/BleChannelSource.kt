package app.device.ble

import device.BleChannelSourceApi

/** Holds the provider of the device BLE channel. */
internal class BleChannelSource(
    private val getBleChannel: () -> BleConnectableChannel,
) : BleChannelSourceApi
