/*
 * PIN text and its visibility, defaulting to an empty, hidden value.
 */
package pin.state

data class PinCodeState(
    val value: String = "",
    val isVisible: Boolean = false,
)
