package app.ble.decode

/**
 * Supplies the window of getBytes() that is read as the manufacture date.
 */
interface ManufactureDateSource : RawDataSource {
    val range: IntRange
}
