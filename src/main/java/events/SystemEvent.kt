package events

/** Posted on EventBus when the app's system state (integrations, settings) has changed. */
class SystemEvent
