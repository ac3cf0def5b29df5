/*
 * Implements BleChannelProviderH by deferring to a lambda that yields the channel or null.
 */
package ble

import bleprovider.BleChannelProviderH

class BleChannelHolderK(val getBleChannel: () -> Any?) :
    BleChannelProviderH
