/*
 * Checks that AugustScanResult orders two results with the same signal strength consistently: they
 * never compare as equal, and swapping them flips the sign.
 */
package com.tallevo.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AugustScanResultTest {

    /**
     * Wraps a ScanResult for the device at the given address, with the given RSSI and a zero
     * timestamp.
     */
    private static AugustScanResult result(String address, int rssi) {
        // An advertisement with only its flags record.
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 1, 6});
        return new AugustScanResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), record, rssi, 0L));
    }

    @Test
    public void twoLocksHeardAsStronglySortTheSameWayWhicheverComesFirst() {
        AugustScanResult first = result("00:11:22:33:44:01", -60);
        AugustScanResult second = result("00:11:22:33:44:02", -60);

        assertNotEquals(0, first.compareTo(second));
        // Signs, not values, are compared, since compareTo need only return some negative or
        // positive number.
        assertEquals(-Integer.signum(second.compareTo(first)), Integer.signum(first.compareTo(second)));
    }
}
