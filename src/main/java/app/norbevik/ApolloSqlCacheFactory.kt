/*
 * Supplies Apollo normalized caches stored in SQLite through a SQLDelight driver. The public
 * constructor builds an AndroidSqliteDriver for the Database schema. Each call to create wraps
 * that single driver in a new Database, so every cache from one factory shares the same database.
 */
package app.norbevik

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.apollographql.apollo3.cache.normalized.api.NormalizedCacheFactory
import com.apollographql.apollo3.cache.normalized.sql.SqlNormalizedCache
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import database.Database

/**
 * NormalizedCacheFactory for the SQLite provided by Apollo.
 */
class ApolloSqlCacheFactory internal constructor(private val driver: SqlDriver) : NormalizedCacheFactory() {

    /**
     * Passing applicationContext keeps the driver from holding on to the caller's own context.
     */
    constructor(
        context: Context,
        name: String? = "apollo.db",
        factory: SupportSQLiteOpenHelper.Factory = FrameworkSQLiteOpenHelperFactory(),
        useNoBackupDirectory: Boolean = false
    ) : this(
        AndroidSqliteDriver(
            Database.Schema,
            context.applicationContext,
            name, factory, useNoBackupDirectory = useNoBackupDirectory
        )
    )

    override fun create(): SqlNormalizedCache {
        return SqlNormalizedCache(Database(driver))
    }
}
