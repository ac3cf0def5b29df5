package com.sollavia.sdk.core.repository

import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.logs.LogType
import java.text.ParseException
import java.util.Date

/**
 * Store for info and error logs. Reads can throw ParseException when stored entries fail to
 * convert back.
 */
interface LogsRepository {
    @Throws(ParseException::class)
    fun getInfoLogs(): ArrayList<LogModel>

    fun activateLogs(enabled: Boolean)
    fun activateErrorLogs(enabled: Boolean)

    fun saveErrorLog(logError: ErrorModel)

    fun logError(className: String, function: String, type: String, text: String, date: Date)

    /**
     * Stamps the entry with the time of this call. Use logError when the event happened earlier.
     */
    fun logErrorNow(className: String, function: String, type: String, text: String) {
        logError(className,function,type,text, Date())
    }

    fun logFromResource(
        componentType: ComponentType,
        type: LogType,
        messageResId: Int,
        params: MutableMap<String, Any>,
        direction: Direction,
        date: Date
    )
    fun clearInfoLogs()

    fun clearErrorLogs()

    @Throws(ParseException::class)
    fun getErrorLogs(): ArrayList<ErrorModel>

    fun saveInfoLog(
        componentType: ComponentType,
        type: LogType,
        message: String,
        date: Date,
        params: MutableMap<String, Any>,
        direction: Direction
    )

    /**
     * The direction can still be passed explicitly. The default applies only when it is omitted,
     * and the date is always the call time.
     */
    fun saveInfoLogDefaultDirection(
        componentType: ComponentType,
        type: LogType,
        message: String,
        params: MutableMap<String, Any>,
        direction: Direction = Direction.NONE
    ) {
        this.saveInfoLog(
            componentType = componentType,
            type = type,
            message = message,
            params = params,
            direction = direction,
            date = Date()
        )
    }
}
