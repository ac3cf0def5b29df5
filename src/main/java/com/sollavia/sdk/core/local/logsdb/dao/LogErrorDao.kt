/*
 * Reads and writes log_error rows as LogErrorDB over an already opened SQLCipher database. Dates
 * go through LogDates.format on insert and LogDates.parse on read, so the two must stay
 * compatible.
 */
package com.sollavia.sdk.core.local.logsdb.dao

import android.content.ContentValues
import com.sollavia.sdk.core.local.logsdb.model.LogErrorDB
import com.sollavia.sdk.core.local.logsdb.model.SollaviaErrorDB
import net.zetetic.database.sqlcipher.SQLiteDatabase
import java.text.ParseException

class LogErrorDao(val sqLiteDatabase: SQLiteDatabase) {

    /**
     * Every row of log_error, oldest first.
     */
    @Throws(ParseException::class)
    fun getLogs(): ArrayList<LogErrorDB> {
        val logs = ArrayList<LogErrorDB>()
        // Cursor indexes follow the column order of this SELECT, and use closes the cursor even
        // when parsing throws.
        sqLiteDatabase.rawQuery(
            "SELECT id, class_name, function, error_type_code, error_text, date FROM log_error ORDER BY id",
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // A null error_text becomes an empty string. If LogDates.parse throws, the whole
                // read fails and no partial list is returned.
                logs.add(
                    LogErrorDB(
                        id = cursor.getLong(0),
                        className = cursor.getString(1),
                        function = cursor.getString(2),
                        error = SollaviaErrorDB(cursor.getString(3), cursor.getString(4) ?: ""),
                        date = LogDates.parse(cursor.getString(5))
                    )
                )
            }
        }
        return logs
    }

    /**
     * The id is the table's own; the one in error is not written.
     */
    fun insertLog(error: LogErrorDB): Long {
        val values = ContentValues().apply {
            put("class_name", error.className)
            put("function", error.function)
            put("error_type_code", error.error.errorTypeCode)
            put("error_text", error.error.text)
            put("date", LogDates.format(error.date))
        }
        return sqLiteDatabase.insert("log_error", null, values)
    }

    /**
     * Deletes every row, since there is no WHERE clause, and returns how many rows were removed.
     */
    fun clearTable(): Int = sqLiteDatabase.delete("log_error", null, null)
}
