package app.ble.decode

/**
 * Supplies the window of getBytes() that is read as the activation date.
 */
interface ActivationDateSource : RawDataSource {
    val dataRange: IntRange
}
