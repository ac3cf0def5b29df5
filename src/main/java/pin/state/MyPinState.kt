package pin.state

/**
 * dialogState takes any DialogState, including a LorraDorState.
 */
data class MyPinState(
    val fourDigitPin: PinCodeState? = null,
    val sixDigitPin: PinCodeState? = null,
    val dialogState: DialogState? = null,
)
