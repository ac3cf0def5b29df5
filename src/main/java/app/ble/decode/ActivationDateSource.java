package app.ble.decode;

import xm.g_2;

/**
 * Supplies the window of getBytes() that is read as the activation date.
 */
public interface ActivationDateSource extends RawDataSource {
    g_2 getDataRange();
}
