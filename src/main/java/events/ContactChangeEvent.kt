package events

/** Posted on EventBus when the user's contact preference has changed. */
class ContactChangeEvent
