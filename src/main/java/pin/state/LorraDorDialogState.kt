package pin.state

/** The sheet that the manage-PIN flow shows: none, the separate-PIN steps, or the save's progress. */
interface LorraDorDialogState {
    object Hidden : LorraDorDialogState
    object SeparatePinWarning : LorraDorDialogState
    object SeparatePins : LorraDorDialogState
    object Saving : LorraDorDialogState
    object Saved : LorraDorDialogState
    object Error : LorraDorDialogState
}
