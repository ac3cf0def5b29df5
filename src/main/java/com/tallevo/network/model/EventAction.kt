package com.tallevo.network.model

/**
 * The action of an activity event, keyed as the server's activity feed names it.
 */
enum class EventAction(val key: String) {
    APP_UNLOCK("unlock"),
    APP_LOCK("lock"),
    MANUAL_UNLOCK("manualunlock"),
    MANUAL_LOCK("manuallock"),
    KEYPAD_UNLOCK("pin_unlock"),
    ADD_PIN("addpin"),
    REMOVE_PIN("removepin"),
    INVALID_PIN("invalidpin"),
    ADD_USER("adduser"),
    REMOVE_USER("removeuser"),
    CHANGE_ROLE("changerole"),
    UNKNOWN(""),
}
