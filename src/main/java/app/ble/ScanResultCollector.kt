/*
 * Turns each collected scan result into a session built with the scanner's context, security
 * store, time provider, timeout, retry and delay settings. The session is emitted downstream only
 * when the factory returns non-null.
 */
package app.ble

import no.nordicsemi.android.support.v18.scanner.ScanResult
import kotlinx.coroutines.flow.FlowCollector
import scanner2.BleChannelScanner

class ScanResultCollector(
    private val downstream: FlowCollector<app.ble.session.BlePeripheralBase>,
    private val mapper: BleChannelScanner
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        LockSessionFactory.createSession(
            mapper.context,
            value as ScanResult,
            mapper.securityStore,
            mapper.deviceTimeProvider,
            mapper.timeout,
            mapper.retries,
            mapper.delay
        )?.let { downstream.emit(it) }
    }
}
