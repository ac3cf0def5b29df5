package events

/** Posted on EventBus when the details of the call with [guid] have changed. */
class CallEvent(val guid: String?)
