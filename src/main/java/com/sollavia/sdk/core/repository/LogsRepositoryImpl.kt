/*
 * Stores SDK log entries through the local data source, turning domain models into database rows
 * on write and back into models on read. Two in-memory switches gate writes. Every info path ends
 * in insertInfoLog and every error path ends in saveErrorLog, and each of these drops the entry
 * while its switch is off. Reads and clears ignore the switches.
 */
package com.sollavia.sdk.core.repository

import android.content.Context
import com.sollavia.sdk.core.extensions.toDomainModel
import com.sollavia.sdk.core.local.logsdb.model.SollaviaErrorDB
import com.sollavia.sdk.core.local.logsdb.model.LogErrorDB
import com.sollavia.sdk.core.local.logsdb.model.LogInfoDB
import com.sollavia.sdk.core.repository.datasource.LogsLocalDataSource
import com.sollavia.sdk.domain.ComponentType
import com.sollavia.sdk.domain.Direction
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import com.sollavia.sdk.domain.logs.LogType
import com.google.gson.Gson
import java.text.ParseException
import java.util.Date

internal class LogsRepositoryImpl(
    private val context: Context,
    private val localDataSource: LogsLocalDataSource,
    private val gson: Gson
) : LogsRepository {

    /**
     * Both switches start off and live only in this instance. Nothing is stored until activateLogs
     * or activateErrorLogs is called with true.
     */
    private var infoLogsEnabled: Boolean = false
    private var errorLogsEnabled: Boolean = false

    @Throws(ParseException::class)
    override fun getInfoLogs(): ArrayList<LogModel> {
        // map on a collection always builds an ArrayList
        return localDataSource.getInfoLogs().map { it.toDomainModel(gson) } as ArrayList<LogModel>
    }

    override fun activateLogs(enabled: Boolean) {
        infoLogsEnabled = enabled
    }

    override fun activateErrorLogs(enabled: Boolean) {
        errorLogsEnabled = enabled
    }

    override fun clearInfoLogs() {
        localDataSource.clearInfoLogs()
    }

    override fun clearErrorLogs() {
        localDataSource.clearErrorLogs()
    }

    @Throws(ParseException::class)
    override fun getErrorLogs(): ArrayList<ErrorModel> {
        // Reads every stored error row and converts each one to an ErrorModel, keeping the order
        // the data source returns.
        return localDataSource.getErrorLogs().map { it.toDomainModel() } as ArrayList<ErrorModel>
    }

    override fun logFromResource(
        componentType: ComponentType,
        logType: LogType,
        resourceId: Int,
        payload: Map<String, Any>,
        direction: Direction,
        timestamp: Date
    ) {
        // The resource text is looked up before the switch is checked. An unknown id therefore
        // throws the Android resource exception even while info logging is off.
        val message = context.getString(resourceId)
        val logInfo = LogModel(
            componentType = componentType,
            type = logType,
            message = message,
            date = timestamp,
            params = payload,
            direction = direction
        )
        insertInfoLog(logInfo)
    }

    override fun saveInfoLog(
        componentType: ComponentType,
        logType: LogType,
        message: String,
        payload: Map<String, Any>,
        direction:Direction,
        date: Date,
    ) {
        val logInfo = LogModel(
            componentType = componentType,
            type = logType,
            message = message,
            date = date,
            params = payload,
            direction = direction
        )
        insertInfoLog(logInfo)
    }


    /**
     * The error code goes into the type field and the method name into function. The enable check
     * happens later, in saveErrorLog.
     */
    override fun logError(className: String, method: String, errorCode: String, message:String, date: Date) {
        val logError = ErrorModel(className = className, function = method, type= errorCode , text = message, date = date)
        saveErrorLog(logError)
    }

    fun insertInfoLog(logInfo: LogModel) {
        if (infoLogsEnabled) {
            // A Gson failure on the payload does not drop the entry. The row is still stored, with
            // a fallback params text.
            val paramsJson = try {
                gson.toJson(logInfo.params)
            } catch (e: Exception) {
                ""
            }
            // Enum values are stored by their constant names, so renaming a constant changes what
            // later rows hold.
            val componentTypeString = logInfo.componentType.name
            val typeString = logInfo.type.name
            val message = logInfo.message
            val date = logInfo.date
            val directionString = logInfo.direction.name


            val logInfoDb = LogInfoDB(
                componentType = componentTypeString,
                type = typeString,
                message = message,
                date = date,
                params = paramsJson,
                direction = directionString
            )

            localDataSource.insertInfoLog(logInfoDb)
        }
    }

    override fun saveErrorLog(logError: ErrorModel) {
        if (errorLogsEnabled) {
            // The error code and message travel together as a SollaviaErrorDB inside the row.
            val logErrorDb = LogErrorDB(
                className = logError.className,
                function = logError.function,
                error = SollaviaErrorDB(
                    errorTypeCode = logError.type,
                    text = logError.text
                ),
                date = logError.date
            )

            localDataSource.insertErrorLog(logErrorDb)
        }
    }
}
