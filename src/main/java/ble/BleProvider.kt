package ble

/** The role of `app.ble2.BleChannelProvider`: a holder of a lock channel's supplier. */
interface BleProvider
