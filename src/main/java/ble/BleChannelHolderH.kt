/*
 * Implements BleChannelProviderE; the channel comes from a lambda and may be null.
 */
package ble

import bleprovider.BleChannelProviderE

class BleChannelHolderH(val getBleChannel: () -> Any?) :
    BleChannelProviderE
