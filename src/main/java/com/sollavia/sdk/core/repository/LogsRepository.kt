/*
 * Declares the SDK's log store. Info entries and error entries are written, read back as domain
 * models and cleared separately, and each kind has its own switch. The default methods add the
 * current time and pass the call to the abstract writers.
 */
package com.sollavia.sdk.core.repository

import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.logs.LogType
import java.text.ParseException
import java.util.Date

interface LogsRepository {
    @Throws(ParseException::class)
    fun getInfoLogs(): ArrayList<LogModel>

    fun activateLogs(enabled: Boolean)
    fun activateErrorLogs(enabled: Boolean)

    fun saveErrorLog(errorModel: ErrorModel)

    fun logError(className: String, method: String, errorCode: String, message: String, date: Date)

    /**
     * Stamps the entry with the moment of the call. Call logError directly to record an earlier
     * time.
     */
    fun logErrorNow(className: String, method: String, errorCode: String, message: String) {
        logError(className,method,errorCode,message, Date())
    }

    fun logFromResource(
        componentType: ComponentType,
        logType: LogType,
        resourceId: Int,
        payload: Map<String, Any>,
        direction: Direction,
        timestamp: Date
    )
    fun clearInfoLogs()

    fun clearErrorLogs()

    @Throws(ParseException::class)
    fun getErrorLogs(): ArrayList<ErrorModel>

    /**
     * Kotlin overrides keep these default arguments. Calls through an implementation therefore
     * also get direction NONE and the current time when those arguments are left out.
     */
    fun saveInfoLog(
        componentType: ComponentType,
        logType: LogType,
        message: String,
        payload: Map<String, Any>,
        direction: Direction = Direction.NONE,
        date: Date = Date()
    )

    /**
     * Only renames parameters. The date is always the time of the call.
     */
    fun saveInfoLogDefaultDirection(
        componentType: ComponentType,
        type: LogType,
        method: String,
        data: Map<String, Any>,
        direction: Direction = Direction.NONE
    ) {
        this.saveInfoLog(
            componentType = componentType,
            logType = type,
            message = method,
            payload = data,
            direction = direction,
            date = Date()
        )
    }
}
