/*
 * Shuts down the daemon's jobs: it cancels all of them, waits for each to finish, and only then
 * evicts the pending sync requests.
 */
package com.tallevo.ble.connection.decorators

import com.fullstory.FS
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

private suspend fun LockSyncDaemon.stopJobs(jobs: List<Job>) {
    FS.log_v(LockSyncDaemon.TAG, "Stopping lock sync daemon @ $lockId...")
    val cancellationException = CancellationException("Sync daemon stopped")
    // Cancelling every job before joining any lets them wind down together rather than one after
    // another.
    jobs.forEach { it.cancel(cancellationException) }
    jobs.forEach { it.join() }
    evictAllSyncRequests()
}
