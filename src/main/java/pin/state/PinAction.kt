package pin.state

/**
 * What the My PIN screens send to their view model. The actions also go by the names under which
 * the screens send them: the visibility actions as `...VisibilityChanged`, [Reset] (open the
 * manage PIN sheet afresh) as [LorraDor], [DismissDialog] as [Close].
 */
interface PinAction {
    data class FourDigitVisibilityToggled(val visible: Boolean) : PinAction
    data class SixDigitVisibilityToggled(val visible: Boolean) : PinAction
    object Reset : PinAction
    object DismissDialog : PinAction

    companion object {
        fun FourDigitVisibilityChanged(visible: Boolean): PinAction = FourDigitVisibilityToggled(visible)
        fun SixDigitVisibilityChanged(visible: Boolean): PinAction = SixDigitVisibilityToggled(visible)
        val LorraDor: PinAction get() = Reset
        val Close: PinAction get() = DismissDialog
    }
}
