/*
 * Private helper, visible only in this file, that emits null and returns Unit.
 */
package app.ble.encode

import app.ble.ScanResultCollector

/**
 * Suspends on [ScanResultCollector.emit].
 */
private suspend fun EmitContinuation(collector: ScanResultCollector) {
	collector.emit(null)
}
