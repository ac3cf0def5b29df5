package app.calls

/** Posted on the event bus when the call list's selection mode is to end. */
class SelectionClearEvent

/** Posted on the event bus when the selected calls change. */
class SelectionChangedEvent

/** Posted on the event bus when the selected calls are to be deleted. */
class DoorRemovedEvent

/** Posted on the event bus to recolour the status bar. */
class StatusBarColorEvent(val color: Int)
