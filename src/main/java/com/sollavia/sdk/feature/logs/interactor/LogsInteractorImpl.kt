package com.sollavia.sdk.feature.logs.interactor

import com.sollavia.sdk.core.repository.LogsRepository
import java.text.ParseException

/**
 * Both getters read the repository on each access and keep no copy, so every read reflects the
 * repository's state at that moment.
 */
class LogsInteractorImpl(private val logsRepository: LogsRepository) :
    LogsInteractor {
    override fun clearLogs() {
        logsRepository.clearErrorLogs()
    }

    override fun clearErrorLogs() {
        logsRepository.clearInfoLogs()
    }

    @get:Throws(ParseException::class)
    override val errorLogs: List<Any?>?
        get() = logsRepository.errorLogs

    @get:Throws(ParseException::class)
    override val logs: List<Any?>?
        get() = logsRepository.infoLogs

}
