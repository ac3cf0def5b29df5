package app.device.ble

import keys.BleChannelHolderApi

/** Holds the provider of the device BLE channel. */
internal class BleChannelHolder(
    private val getBleChannel: () -> BleConnectableChannel,
) : BleChannelHolderApi
