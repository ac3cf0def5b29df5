package pin.state

/**
 * The sheet that the manage-PIN flow shows: none, the warning before separate PINs are saved
 * (which the sheet shows as [SeparatePins]), or the save's progress.
 */
interface LorraDorDialogState {
    object Hidden : LorraDorDialogState
    object SeparatePinWarning : SeparatePins
    interface SeparatePins : LorraDorDialogState
    object Saving : LorraDorDialogState
    object Saved : LorraDorDialogState
    object Error : LorraDorDialogState
}
