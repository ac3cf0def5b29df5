package bleprovider

/**
 * The roles of `ble`'s channel holders (`BleChannelHolderD`..`K`), one each: a holder of a lock
 * channel's supplier. The holders give no members, so neither do their roles.
 */
interface BleChannelProviderA
interface BleChannelProviderB
interface BleChannelProviderC
interface BleChannelProviderD
interface BleChannelProviderE
interface BleChannelProviderF
interface BleChannelProviderG
interface BleChannelProviderH
