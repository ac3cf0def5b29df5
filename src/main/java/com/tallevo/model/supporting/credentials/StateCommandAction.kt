/*
 * Maps the two command actions to their wire strings, and lookup text that matches neither falls
 * back to INTENT.
 */
package com.tallevo.model.supporting.credentials

enum class StateCommandAction(val value: String) {
    INTENT("intent"),
    COMMIT("commit");

    companion object {
        private val sMap: Map<String, StateCommandAction>  by lazy { (values()).associateBy { it.value } }
        fun fromString(stateCommandActionStr: String): StateCommandAction = sMap[stateCommandActionStr] ?: INTENT
    }
}
