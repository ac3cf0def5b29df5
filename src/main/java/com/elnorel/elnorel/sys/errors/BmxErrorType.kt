package com.elnorel.elnorel.sys.errors

import java.util.Locale

/**
 * Types of errors that the error manager knows about. Each type has a corresponding unique code.
 */
enum class BmxErrorType(val code: Int) {
    /**
     * Codes must stay unique: errorMap uses associateBy, so a repeated code would keep only the
     * last constant that has it.
     */
    GENERAL_ERROR(1000),

    APOLLO_EXCEPTION(2000),

    NETWORK_EXCEPTION(3000),
    ;

    companion object {
        /**
         * Maps from error codes to errors.
         */
        private val errorMap = values().associateBy(BmxErrorType::code)

        /**
         * Maps types by their description, with the description keys in upper case.
         */
        private val descriptionMap = mapOf(
            "GENERAL ERROR" to GENERAL_ERROR,
            "APOLLO EXCEPTION" to APOLLO_EXCEPTION,
            "NETWORK EXCEPTION" to NETWORK_EXCEPTION
        ).mapKeys { (key, _) -> key.uppercase(Locale.ROOT) }
    }
}
