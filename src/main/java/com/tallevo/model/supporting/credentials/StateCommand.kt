/*
 * Maps credential state commands to and from their lowercase wire strings, with lookups going
 * through a lazily built value-to-constant map.
 */
package com.tallevo.model.supporting.credentials

enum class StateCommand(val value: String) {
    NO_OP("no_op"),
    LOAD("load"),
    ENABLE("enable"),
    DISABLE("disable"),
    UPDATE("update"),
    DELETE("delete"),
    LOAD_EXISTING("load_existing");

    companion object {
        private val sMap: Map<String, StateCommand>  by lazy { (values()).map { (it.value to it) }.toMap() }
        /**
         * Unrecognised or differently cased text yields NO_OP rather than an error.
         */
        fun fromString(stateCommandStr: String): StateCommand = sMap[stateCommandStr] ?: NO_OP
    }
}
