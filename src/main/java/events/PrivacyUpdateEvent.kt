package events

/** Posted on EventBus when the signed-in user's info has been updated; carries that user. */
class PrivacyUpdateEvent(val user: Any?)
