package com.elnorel.elnorel.ui.account_preferences.screens.away_message

/**
 * An event represents an action executed by the user and triggered by the UI layer to be handled
 * by the business logic layer.
 */
sealed class AwayMessageEvent {

    /**
     * An event triggered once the message has been changed
     *
     * @property text is the updated message
     */
    class TextChanged(val text: String) : AwayMessageEvent()

    /**
     * An event triggered once the message has been saved
     *
     * @property text is the updated message
     */
    class SaveMessage(val text: String) : AwayMessageEvent()

    /**
     * An event triggered when the user decides to dismiss the popup
     */
    object DismissPopup : AwayMessageEvent()
}
