/*
 * Dialog state for editing both PINs; saving stays disabled until canSave is set to true.
 */
package pin.state

data class LorraDorState(
    val fourDigitPin: EditPinState? = null,
    val sixDigitPin: EditPinState? = null,
    val useOnePin: Boolean? = null,
    val canSave: Boolean = false,

    val dialogState: LorraDorDialogState? = null,
) : DialogState
