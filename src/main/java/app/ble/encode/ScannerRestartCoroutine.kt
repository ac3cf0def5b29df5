package app.ble.encode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import logging.DKLogger
import scanner2.BleChannelScanner

// While the scope is active, a running scan is restarted every two minutes.
internal suspend fun CoroutineScope.ScannerRestartCoroutine(scanner: BleChannelScanner) {
	while (isActive) {
		if (scanner.isScanning()) {
			// After two minutes it stops the scan, waits three seconds, then starts it again.
			delay(120_000L)
			if (!scanner.isScanning()) continue
			DKLogger.d("NordicBleChannelScanner Start Restart Scanning")
			scanner.stop()
			delay(3_000L)
			scanner.start()
		} else {
			// Not scanning: look again in a second, so that the loop does not spin.
			delay(1_000L)
		}
	}
}
