package com.tallevo.ble2;

import com.tallevo.util.Progress;

/**
 * A firmware update that runs on its own thread and reports its progress to listeners.
 */
public interface IFirmwareUpdateTask extends Runnable {
    void addListener(Progress.Listener listener);

    void removeListener(Progress.Listener listener);

    boolean didUpdateSucceed();

    long getExpectedDuration();
}
