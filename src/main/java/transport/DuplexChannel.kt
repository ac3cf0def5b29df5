package transport

/** A channel that a device is both read from and written to. */
interface DuplexChannel
