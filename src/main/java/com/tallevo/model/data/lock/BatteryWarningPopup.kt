/*
 * Holds a popup's optional title and message, with a LOW or NONE state.
 */
package com.tallevo.model.data.lock

class BatteryWarningPopup(
    val state: State,
    val title: String?,
    val message: String?
) {
    public enum class State {
        LOW,
        NONE
    }
}
