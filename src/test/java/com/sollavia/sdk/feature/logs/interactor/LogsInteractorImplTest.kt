/*
 * Checks that LogsInteractorImpl clears info logs and error logs separately, through a
 * RecordingLogs store that the test also writes to directly.
 */
package com.sollavia.sdk.feature.logs.interactor

import com.sollavia.sdk.RecordingLogs
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.LogType
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

/** The SDK's logs: each clear empties its own store and keeps the other. */
class LogsInteractorImplTest {

    @Test
    fun clearingTheLogsKeepsTheErrorLogsAndClearingTheErrorLogsKeepsTheLogs() {
        val store = RecordingLogs()
        val logs = LogsInteractorImpl(store)
        store.saveInfoLog(ComponentType.SDK, LogType.INFO, "Lock opened", emptyMap(), Direction.NONE, Date())
        store.logError("Lock", "open", "-3001", "Timed out", Date())

        logs.clearLogs()
        // After clearLogs the info log is gone and the error log remains, so the sizes are 0 and
        // 1.
        assertEquals(listOf(0, 1), listOf(logs.logs.size, logs.errorLogs.size))

        store.saveInfoLog(ComponentType.SDK, LogType.INFO, "Lock closed", emptyMap(), Direction.NONE, Date())
        logs.clearErrorLogs()
        // A new info log then survives clearErrorLogs, so the sizes are 1 and 0.
        assertEquals(listOf(1, 0), listOf(logs.logs.size, logs.errorLogs.size))
    }
}
