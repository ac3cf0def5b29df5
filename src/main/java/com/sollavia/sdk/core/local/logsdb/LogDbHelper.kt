/*
 * Opens the SQLCipher log database, keyed with the password from PreferenceService, and defines
 * the log_info and log_error tables that LogInfoDao and LogErrorDao read and write. Write-ahead
 * logging is enabled. The column names here must match the ones the DAOs use in their queries and
 * ContentValues, or reads and inserts will fail.
 */
package com.sollavia.sdk.core.local.logsdb

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SQLiteOpenHelper

internal class LogDbHelper(context: Context, preferenceService: PreferenceService) : SQLiteOpenHelper(
    /* context = */ context,
    /* name = */ "dk_sdk_logs_encrypt.db",
    /* password = */ preferenceService.getDatabaseSecureKey(),
    /* factory = */ null,
    /* version = */ 1,
    /* minimumSupportedVersion = */ 0,
    /* errorHandler = */ null,
    /* databaseHook = */ hook,
    /* enableWriteAheadLogging = */ true,
) {

    override fun onCreate(db: SQLiteDatabase) {
        // date defaults to the current time, but both DAOs always write it themselves through
        // LogDates.format.
        db.execSQL("CREATE TABLE log_info  (id  INTEGER PRIMARY KEY AUTOINCREMENT, component_type  TEXT, type  TEXT, message  TEXT, date DATETIME DEFAULT CURRENT_TIMESTAMP , direction TEXT , params TEXT)")
        db.execSQL("CREATE TABLE log_error (id INTEGER PRIMARY KEY AUTOINCREMENT, class_name  TEXT, function  TEXT, error_type_code  TEXT, error_text  TEXT, date  DATETIME DEFAULT CURRENT_TIMESTAMP)")
    }

    /**
     * Drops and recreates both tables, so raising the version discards every stored log row
     * instead of migrating it.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS log_info")
        db.execSQL("CREATE TABLE log_info  (id  INTEGER PRIMARY KEY AUTOINCREMENT, component_type  TEXT, type  TEXT, message  TEXT, date DATETIME DEFAULT CURRENT_TIMESTAMP , direction TEXT , params TEXT)")

        db.execSQL("DROP TABLE IF EXISTS log_error")
        db.execSQL("CREATE TABLE log_error (id INTEGER PRIMARY KEY AUTOINCREMENT, class_name  TEXT, function  TEXT, error_type_code  TEXT, error_text  TEXT, date  DATETIME DEFAULT CURRENT_TIMESTAMP)")
    }

    companion object {
        /**
         * It lives in the companion because arguments to the superclass constructor cannot refer
         * to instance members. Both callbacks do nothing.
         */
        private val hook = object : SQLiteDatabaseHook {
            override fun preKey(connection: SQLiteConnection?) {
            }

            override fun postKey(connection: SQLiteConnection?) {
            }
        }
    }
}
