/*
 * Models events parsed from the network, either a single event (EventData) or a story grouping
 * several events (StoryData); the private constructor lets only classes nested in Event extend it.
 * Shared fields such as id, timestamp and title are mutable vars on the base, while event-specific
 * values are open properties that default to null and are overridden only by EventData.
 * prettyTitle renders the title as HTML, and the companion maps an action key string to an
 * EventAction.
 */
package com.tallevo.network.model

import androidx.annotation.Keep
import android.text.Spanned
import androidx.core.text.HtmlCompat

abstract class Event private constructor() {
    /**
     * StoryData overrides none of these, so on a story they all stay null.
     */
    open var action: String? = null
    open val deviceID: String? = null
    open val deviceType: String? = null
    open val attachment: String? = null
    open val attachmentWidth: Int? = null
    open val attachmentHeight: Int? = null
    open val eventDoorbell: EventDoorbell? = null
    open val nest: Nest? = null

    @Keep
    var eventType: String? = null

    @Keep
    var storyID: String? = null
    var id: String? = null
    var timestamp: Long? = null
    var title: String? = null
    var icon: String? = null
    var user: EventUser? = null

    /**
     * Supplies the per-event values through constructor overrides, so equality and copy cover only
     * these eight fields, not the base vars.
     */
    data class EventData(
        override var action: String?,
        override val deviceID: String?,
        override val deviceType: String?,
        override val attachment: String?,
        override val attachmentWidth: Int?,
        override val attachmentHeight: Int?,
        override val eventDoorbell: EventDoorbell?,
        override val nest: Nest?
    ) : Event()

    @Keep
    data class StoryData(var events: List<Event>) : Event()

    /**
     * Null when title is null; otherwise parses HTML tags in legacy mode, e.g. "<b>Front</b> door"
     * becomes spanned text with "Front" in bold.
     */
    val prettyTitle: Spanned?
        get() {
            return title?.let {
                HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }

    companion object {
        /**
         * Compares the key, case-sensitively, to each action's key in a fixed order and returns
         * the first match; a key matching none of the eleven listed actions yields UNKNOWN.
         */
        fun getByKey(key: String): EventAction {
            if (key == EventAction.APP_UNLOCK.key) {
                return EventAction.APP_UNLOCK
            }

            if (key == EventAction.APP_LOCK.key) {
                return EventAction.APP_LOCK
            }

            if (key == EventAction.MANUAL_UNLOCK.key) {
                return EventAction.MANUAL_UNLOCK
            }

            if (key == EventAction.MANUAL_LOCK.key) {
                return EventAction.MANUAL_LOCK
            }

            if (key == EventAction.KEYPAD_UNLOCK.key) {
                return EventAction.KEYPAD_UNLOCK
            }

            if (key == EventAction.ADD_PIN.key) {
                return EventAction.ADD_PIN
            }

            if (key == EventAction.REMOVE_PIN.key) {
                return EventAction.REMOVE_PIN
            }

            if (key == EventAction.INVALID_PIN.key) {
                return EventAction.INVALID_PIN
            }

            if (key == EventAction.ADD_USER.key) {
                return EventAction.ADD_USER
            }

            if (key == EventAction.REMOVE_USER.key) {
                return EventAction.REMOVE_USER
            }

            if (key == EventAction.CHANGE_ROLE.key) {
                return EventAction.CHANGE_ROLE
            }

            return EventAction.UNKNOWN
        }
    }
}
