/*
 * Forwards each call to LogsRepository, where plain logs are the repository's info logs; the
 * getters keep no cache, so every read queries the repository anew.
 */
package com.sollavia.sdk.feature.logs.interactor

import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import java.text.ParseException

class LogsInteractorImpl(private val logsRepository: LogsRepository) :
    LogsInteractor {
    /**
     * Error logs stay untouched here; clearErrorLogs removes them.
     */
    override fun clearLogs() {
        logsRepository.clearInfoLogs()
    }

    override fun clearErrorLogs() {
        logsRepository.clearErrorLogs()
    }

    @get:Throws(ParseException::class)
    override val errorLogs: List<ErrorModel>
        get() = logsRepository.getErrorLogs()

    @get:Throws(ParseException::class)
    override val logs: List<LogModel>
        get() = logsRepository.getInfoLogs()

}
