package app.ble.decode

/**
 * Supplies the window of getBytes() that SkuDecoder turns into text.
 */
interface SkuSource : RawDataSource {
    val skuRange: IntRange
}
