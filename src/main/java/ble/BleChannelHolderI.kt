/*
 * Implements BleChannelProviderF; the channel comes from a lambda and may be null.
 */
package ble

import bleprovider.BleChannelProviderF

class BleChannelHolderI(val getBleChannel: () -> Any?) :
    BleChannelProviderF
