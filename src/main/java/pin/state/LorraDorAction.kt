/*
 * User actions for the LorraDor state: editing the four- or six-digit PIN, toggling single-PIN
 * use, and the save, confirm, cancel and dismiss commands.
 */
package pin.state

sealed interface LorraDorAction : PinAction {
    data class EditFourDigitPin(val value: String) : LorraDorAction
    data class EditSixDigitPin(val value: String) : LorraDorAction
    data class ChangeUseOnePin(val useOnePin: Boolean) : LorraDorAction
    object Save : LorraDorAction
    object Confirm : LorraDorAction
    object Cancel : LorraDorAction
    object Dismiss : LorraDorAction
}
