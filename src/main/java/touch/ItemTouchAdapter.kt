package touch

/** A list adapter whose rows the user reorders by dragging. */
interface ItemTouchAdapter {
    /** Moves the row at [fromPosition] to [toPosition]; false when the move could not be made. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
