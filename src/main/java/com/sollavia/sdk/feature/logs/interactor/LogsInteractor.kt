/*
 * Contract for reading and clearing the stored info and error logs; both getters declare
 * ParseException for Java callers.
 */
package com.sollavia.sdk.feature.logs.interactor

import com.sollavia.sdk.domain.logs.ErrorModel
import com.sollavia.sdk.domain.logs.LogModel
import java.text.ParseException

interface LogsInteractor {
    @get:Throws(ParseException::class)
    val logs: List<LogModel>
    @get:Throws(ParseException::class)
    val errorLogs: List<ErrorModel>
    fun clearLogs()
    fun clearErrorLogs()
}
