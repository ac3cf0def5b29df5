package selection

/** A list row that shows when it is picked up (e.g. while it is dragged to a new place). */
interface SelectableItem {
    fun applySelectedBackground()

    fun clearSelectedBackground()
}
