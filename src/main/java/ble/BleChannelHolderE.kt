/*
 * Implements BleChannelProviderB through a stored lambda that returns the channel or null.
 */
package ble

import bleprovider.BleChannelProviderB

class BleChannelHolderE(val getBleChannel: () -> Any?) :
    BleChannelProviderB
