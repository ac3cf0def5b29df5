/*
 * Exposes a JVM-static checkSchema hook taking a SQLDelight driver and schema.
 */
package database

import com.squareup.sqldelight.db.SqlDriver

abstract class DriverSchemas {
    companion object {
        @JvmStatic
        fun checkSchema(driver: SqlDriver, schema: SqlDriver.Schema) {}
    }
}
