package events

/** Posted on EventBus when the app has gone to the background. */
class BackgroundEvent
