package app.ble.decode;

import xm.g_2;

/**
 * Supplies the window of getBytes() that SkuDecoder turns into text.
 */
public interface SkuSource extends RawDataSource {
    g_2 getSkuRange();
}
