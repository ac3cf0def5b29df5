package app.ble

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import scan.PeripheralEvent
import scanner2.BleChannelScanner

/**
 * The scanner's channel as the device kit reads it: each scan result that the channel gets is
 * mapped by [LockSessionFactory] (through [ScanResultCollector]) to the scanned lock's session;
 * results of no supported lock are dropped.
 */
class BleChannelCollector(
    private val channel: Flow<Any>,
    private val scanner: BleChannelScanner
) : Flow<PeripheralEvent> {
    override suspend fun collect(collector: FlowCollector<PeripheralEvent>) {
        channel.collect(ScanResultCollector(collector, scanner))
    }
}
