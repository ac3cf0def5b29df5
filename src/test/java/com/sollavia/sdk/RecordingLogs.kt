/*
 * Implements LogsRepository with two plain lists, one for info logs and one for errors, which
 * tests read directly. Both logging switches are ignored, so every call is recorded.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.logs.LogType
import java.util.Date

/**
 * Keeps the logs in memory, for the SDK's classes under test; the real store is an SQLCipher
 * database, whose native library the tests do not have.
 */
class RecordingLogs : LogsRepository {
    /**
     * Public, so tests can read or fill the entries directly.
     */
    val infos = ArrayList<LogModel>()
    val errors = ArrayList<ErrorModel>()

    /**
     * Returns a copy, so a caller's list does not change when more logs arrive.
     */
    override fun getInfoLogs() = ArrayList(infos)
    /**
     * Both switches do nothing, so logging is never turned off here.
     */
    override fun activateLogs(enabled: Boolean) {}
    override fun activateErrorLogs(enabled: Boolean) {}
    override fun saveErrorLog(errorModel: ErrorModel) {
        errors.add(errorModel)
    }

    /**
     * Built into an ErrorModel and stored in the same list as errors saved by saveErrorLog, in
     * call order.
     */
    override fun logError(className: String, method: String, errorCode: String, message: String, date: Date) {
        errors.add(ErrorModel(className, method, errorCode, message, date))
    }

    override fun logFromResource(
        componentType: ComponentType, logType: LogType, resourceId: Int, payload: Map<String, Any>,
        direction: Direction, timestamp: Date
    ) {
        // The message is resource followed by the id, for example resource 12, rather than the
        // string the id names.
        infos.add(LogModel(componentType, logType, "resource $resourceId", timestamp, payload, direction))
    }

    override fun clearInfoLogs() = infos.clear()
    override fun clearErrorLogs() = errors.clear()
    override fun getErrorLogs() = ArrayList(errors)
    override fun saveInfoLog(
        componentType: ComponentType, logType: LogType, message: String, payload: Map<String, Any>,
        direction: Direction, date: Date
    ) {
        infos.add(LogModel(componentType, logType, message, date, payload, direction))
    }
}
