package app.ble.decode;

import xm.g_2;

/**
 * Supplies the window of getBytes() that is read as the manufacture date.
 */
public interface ManufactureDateSource extends RawDataSource {
    g_2 getRange();
}
