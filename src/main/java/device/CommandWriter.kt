package device

/** Writes a lock's commands on its secure session. */
interface CommandWriter
