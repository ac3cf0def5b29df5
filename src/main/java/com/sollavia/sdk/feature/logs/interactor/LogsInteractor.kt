package com.sollavia.sdk.feature.logs.interactor

import java.text.ParseException

interface LogsInteractor {
    /**
     * The getters declare ParseException so Java callers must handle it as a checked exception;
     * Kotlin callers are not forced to.
     */
    @get:Throws(ParseException::class)
    val logs: List<Any?>?
    @get:Throws(ParseException::class)
    val errorLogs: List<Any?>?
    fun clearLogs()
    /**
     * Either list may be null as well as empty, so callers have to handle both.
     */
    fun clearErrorLogs()
}
