/*
 * Reads and writes log_info rows as LogInfoDB over an already opened SQLCipher database. Dates go
 * through LogDates.format on insert and LogDates.parse on read, so the two must stay compatible.
 */
package com.sollavia.sdk.core.local.logsdb.dao

import android.content.ContentValues
import com.sollavia.sdk.core.local.logsdb.model.LogInfoDB
import net.zetetic.database.sqlcipher.SQLiteDatabase
import java.text.ParseException

class LogInfoDao(val sqLiteDatabase: SQLiteDatabase) {

    /**
     * Every row of log_info, oldest first.
     */
    @Throws(ParseException::class)
    fun getLogs(): ArrayList<LogInfoDB> {
        val logs = ArrayList<LogInfoDB>()
        // This SELECT lists params before direction, unlike the table, so indexes 5 and 6 follow
        // the query and not the schema. use closes the cursor even if a date fails to parse.
        sqLiteDatabase.rawQuery(
            "SELECT id, component_type, type, message, date, params, direction FROM log_info ORDER BY id",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // A null params becomes an empty string. If LogDates.parse throws, the whole read
                // fails and no partial list is returned.
                logs.add(
                    LogInfoDB(
                        id = cursor.getLong(0),
                        componentType = cursor.getString(1),
                        type = cursor.getString(2),
                        message = cursor.getString(3),
                        date = LogDates.parse(cursor.getString(4)),
                        params = cursor.getString(5) ?: "",
                        direction = cursor.getString(6)
                    )
                )
            }
        }
        return logs
    }

    /**
     * The id is the table's own; the one in info is not written.
     */
    fun insertLog(info: LogInfoDB): Long {
        val values = ContentValues().apply {
            put("component_type", info.componentType)
            put("type", info.type)
            put("message", info.message)
            put("date", LogDates.format(info.date))
            put("params", info.params)
            put("direction", info.direction)
        }
        return sqLiteDatabase.insert("log_info", null, values)
    }

    /**
     * Deletes every row, since there is no WHERE clause, and returns the number removed.
     */
    fun clearTable(): Int = sqLiteDatabase.delete("log_info", null, null)
}
