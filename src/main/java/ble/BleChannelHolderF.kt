/*
 * Implements BleChannelProviderC by calling a held lambda that may return null.
 */
package ble

import bleprovider.BleChannelProviderC

class BleChannelHolderF(val getBleChannel: () -> Any?) :
    BleChannelProviderC
