package transport

/** A channel that a device is read from. */
interface ReadableChannel
