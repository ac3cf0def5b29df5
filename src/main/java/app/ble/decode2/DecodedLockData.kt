package app.ble.decode2

/**
 * A lock's system-setting frame, decoded by the layout of its model (LockDataDecoder).
 */
interface DecodedLockData
