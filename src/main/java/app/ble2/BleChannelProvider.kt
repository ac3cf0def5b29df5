/*
 * Keeps a getBleChannel supplier so that a BleChannel can serve as a BleProvider.
 */
package app.ble2

import ble.BleProvider

class BleChannelProvider(
    @JvmField val getBleChannel: () -> BleChannel
) : BleProvider
