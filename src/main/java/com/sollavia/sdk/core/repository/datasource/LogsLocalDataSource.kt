/*
 * Passes calls straight from the repository to the two DAOs: info operations go to LogInfoDao and
 * error operations to LogErrorDao, with no filtering or conversion here. The read methods declare
 * ParseException, so Java callers must handle it.
 */
package com.sollavia.sdk.core.repository.datasource

import com.sollavia.sdk.core.local.logsdb.dao.LogErrorDao
import com.sollavia.sdk.core.local.logsdb.dao.LogInfoDao
import com.sollavia.sdk.core.local.logsdb.model.LogErrorDB
import com.sollavia.sdk.core.local.logsdb.model.LogInfoDB
import java.text.ParseException

internal class LogsLocalDataSource(
    private val logInfoDao: LogInfoDao,
    private val logErrorDao: LogErrorDao
) {

    @Throws(ParseException::class)
    fun getInfoLogs(): ArrayList<LogInfoDB> = logInfoDao.getLogs()

    @Throws(ParseException::class)
    fun getErrorLogs(): ArrayList<LogErrorDB> = logErrorDao.getLogs()

    fun insertInfoLog(info: LogInfoDB) = logInfoDao.insertLog(info)

    fun insertErrorLog(error: LogErrorDB) = logErrorDao.insertLog(error)

    fun clearInfoLogs() = logInfoDao.clearTable()

    fun clearErrorLogs() = logErrorDao.clearTable()
}
