/*
 * Implements BleChannelProviderD by calling a held lambda that may return null.
 */
package ble

import bleprovider.BleChannelProviderD

class BleChannelHolderG(val getBleChannel: () -> Any?) :
    BleChannelProviderD
