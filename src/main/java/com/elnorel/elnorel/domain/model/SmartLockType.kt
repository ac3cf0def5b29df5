/*
 * Names the supported smart lock kinds, each paired with a string value, plus an UNKNOWN entry.
 */
package com.elnorel.elnorel.domain.model

enum class SmartLockType(val value: String) {
    SOLLAVIA("Sollavia"),
    YALE("Yale"),
    UNKNOWN("");

    companion object {
        private val map = SmartLockType.values().associateBy(SmartLockType::value)
    }
}
