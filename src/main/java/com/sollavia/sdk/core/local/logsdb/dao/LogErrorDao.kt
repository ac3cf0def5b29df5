package com.sollavia.sdk.core.local.logsdb.dao

import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Keeps the database handle it is given as a public property.
 */
internal class LogErrorDao(val sqLiteDatabase: SQLiteDatabase)
