package database

import com.squareup.sqldelight.db.SqlDriver as Driver

abstract class DriverSchemas {
    companion object {
        /**
         * Accepts any driver and schema and returns without acting on them.
         */
        @JvmStatic
        fun checkSchema(driver: Driver, schema: Driver.Schema) {}
    }
}
