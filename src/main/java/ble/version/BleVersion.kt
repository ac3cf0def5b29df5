package ble.version

/**
 * A version or revision that a lock reports as raw bytes; toString gives them as dot-separated
 * hex (joinHex).
 */
interface BleVersion
