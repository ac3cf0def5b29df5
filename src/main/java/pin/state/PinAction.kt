package pin.state

/**
 * What the My PIN screens send to their view model. The visibility actions also go by the names
 * under which the screen sends them (`...VisibilityChanged`).
 */
interface PinAction {
    data class FourDigitVisibilityToggled(val visible: Boolean) : PinAction
    data class SixDigitVisibilityToggled(val visible: Boolean) : PinAction
    object Reset : PinAction
    object DismissDialog : PinAction
    object LorraDor : PinAction
    object Close : PinAction

    companion object {
        fun FourDigitVisibilityChanged(visible: Boolean): PinAction = FourDigitVisibilityToggled(visible)
        fun SixDigitVisibilityChanged(visible: Boolean): PinAction = SixDigitVisibilityToggled(visible)
    }
}
