/*
 * Runs a lock scan and, only when onlyMine is set, a fetch of lock ids from the remote repository
 * at the same time inside one coroutine scope. It then keeps only the scan results whose id
 * appears in that fetch. The callback-based scan is turned into a suspending call. Any exception
 * from either branch is returned as an AuResult.Failure rather than thrown.
 */
package com.tallevo.util

import com.tallevo.ble.AugustScanResult
import com.tallevo.ble.ScanFinishedCallback
import com.tallevo.ble2.AugustBluetoothManager
import com.tallevo.ble2.ScanOptions
import com.tallevo.August
import com.tallevo.network.AuResult
import com.tallevo.network.getOrThrow
import java.util.SortedSet
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun AugustBluetoothManager.scanForDevices(
    onlyMine: Boolean,
    scanDurationMs: Int = 4000,
): AuResult<List<AugustScanResult>> {
    return try {
        coroutineScope {
            val deviceScanJob =
                async {
                    // Suspends until the scan's finish callback fires; a null result set resumes
                    // with an empty list.
                    suspendCancellableCoroutine { continuation ->
                        val scanOptions =
                            ScanOptions.AllLocks(
                                ScanFinishedCallback { scanResults: SortedSet<AugustScanResult>? ->
                                    continuation.resume(scanResults?.toList().orEmpty())
                                },
                            )
                        // Set before the options are handed to the scan on the next line; defaults
                        // to 4000 ms.
                        scanOptions.scanTimeoutMs = scanDurationMs
                        this@scanForDevices.scanForDevices(scanOptions)
                    }
                }

            val myDevicesJob =
                async {
                    if (onlyMine) {
                        // getOrThrow turns a failed fetch into an exception, which cancels the
                        // scope and is caught below; locks without an id are dropped.
                        August.remoteRepo.locks().getOrThrow().mapNotNull { it.id }
                    } else {
                        null
                    }
                }

            val allLocks = deviceScanJob.await()
            val myLocks = myDevicesJob.await()

            // Null means no filtering was asked for; e.g. scanned ids A, B, C with fetched ids B,
            // D leave only B.
            val filteredLocks =
                if (myLocks == null) {
                    allLocks
                } else {
                    myLocks.toSet().let { withAccess: Set<String> ->
                        allLocks.filter { scanResult: AugustScanResult -> scanResult.lockId in withAccess }
                    }
                }

            AuResult.Success(filteredLocks)
        }
    } catch (t: Exception) {
        AuResult.Failure(t)
    }
}
