/*
 * Contract that maps c_2 and b_2 inputs to an untyped Collection, an a_2 or a support flag.
 */
package app.ble.api;

import co.b_2;
import co.c_2;
import co.e_2;
import app.hn.a_2;

import java.util.Collection;

public interface BleDeviceRegistry {
    Collection findDevices(c_2 guid);

    a_2 openConnection(b_2 addressResource);

    boolean isSupported(c_2 guid, e_2 protocection);
}
