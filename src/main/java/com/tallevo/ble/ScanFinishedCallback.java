package com.tallevo.ble;

import java.util.SortedSet;

/** Called when a scan for all nearby devices ends: the devices found, or null when it failed. */
public interface ScanFinishedCallback {
    void onScanFinished(SortedSet<AugustScanResult> scanResults);
}
