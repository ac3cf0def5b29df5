package pin.state

/** The state of a sheet or dialog that the My PIN screen shows over its content. */
interface DialogState
