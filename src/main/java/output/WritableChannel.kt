package output

/** A channel that a device is written to. */
interface WritableChannel
