package events

/** Posted on EventBus when a virtual key or delivery pass has been created. */
class VirtualKeysTabEvent
