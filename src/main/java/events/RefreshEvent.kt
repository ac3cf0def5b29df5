package events

/** Posted on EventBus when another unit is selected, so that screens load their data again. */
class RefreshEvent(val unit: Any? = null)
