/*
 * Implements BleChannelProviderG by deferring to a lambda that yields the channel or null.
 */
package ble

import bleprovider.BleChannelProviderG

class BleChannelHolderJ(val getBleChannel: () -> Any?) :
    BleChannelProviderG
