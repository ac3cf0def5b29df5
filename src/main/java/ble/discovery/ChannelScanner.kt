package ble.discovery

import kotlinx.coroutines.flow.Flow
import scan.PeripheralEvent

/** A scanner as the device kit reads it: a channel of the scanned locks, one event per advertisement. */
interface ChannelScanner {
    fun openChannel(): Flow<PeripheralEvent>
}
