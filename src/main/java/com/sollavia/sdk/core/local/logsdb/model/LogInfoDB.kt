/*
 * One log_info row, where id defaults to 0 because LogInfoDao inserts ignore it.
 */
package com.sollavia.sdk.core.local.logsdb.model

import java.util.Date

data class LogInfoDB(val id: Long = 0, val componentType: String, val type: String, val message: String, val date: Date, val params: String, val direction: String)
