/*
 * Maps the capability strings a building can report to enum constants, with a lookup that throws
 * on any unlisted string.
 */
package com.elnorel.elnorel.domain.model

/**
 * Список функций,
 * зависит от конкретного здания
 */
enum class BmxBuildingCapability(val capability: String) {
    ElevatorEnabled("CALL_ELEVATOR_ENABLED"),
    VirtualKeys("VIRTUAL_KEYS"),
    VisitorsLogsEnabled("VISITOR_LOGS_ENABLED"),
    Unknown("UNKNOWN__");

    companion object {
        /**
         * This is a linear search over values(). An unmatched string makes requireNotNull throw
         * IllegalArgumentException; only the exact string "UNKNOWN__" yields Unknown.
         */
        fun fromCapability(search: String) =
            requireNotNull(BmxBuildingCapability.values().find { it.capability == search }) {
                "No BmxBuildingCapability with value $search"
            }
    }
}
