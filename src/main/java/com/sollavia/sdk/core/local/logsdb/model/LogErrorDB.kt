/*
 * One log_error row, where id defaults to 0 because inserts ignore it.
 */
package com.sollavia.sdk.core.local.logsdb.model

import java.util.Date

data class LogErrorDB(val id: Long = 0, val className: String, val function: String, val error: SollaviaErrorDB, val date: Date)
