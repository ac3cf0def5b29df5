/*
 * Implements BleChannelProviderA through a stored lambda that returns the channel or null.
 */
package ble

import bleprovider.BleChannelProviderA

class BleChannelHolderD(val getBleChannel: () -> Any?) :
    BleChannelProviderA
