/*
 * Keeps one process-wide guard, a static File naming the firmware image being installed, so at
 * most one firmware update runs at a time. Every read and write locks the class object. A task
 * sets the guard before installing and clears it afterwards; setting it while it is already held
 * throws.
 */
package com.tallevo.ble2;

import java.io.File;

/**
 * Abstract class for common firmware update task functionalities.
 */
public abstract class AbstractFirmwareUpdateTask implements IFirmwareUpdateTask {
    /**
     * Don't allow multiple firmware update tasks running at once
     */
    protected static File sFirmwareBeingInstalled;
    /**
     * Static form of isFirmwareUpdateGuardSet, usable without a task instance.
     */
    public static boolean isUpdateInProgress() {
        synchronized (AbstractFirmwareUpdateTask.class) {
            return sFirmwareBeingInstalled != null;
        }
    }
    protected boolean isFirmwareUpdateGuardSet() {
        synchronized (AbstractFirmwareUpdateTask.class) {
            return sFirmwareBeingInstalled != null;
        }
    }
    /**
     * Rejects null, since null means no update is running, and throws if another image already
     * holds the guard; the check and the assignment share one lock, so two tasks cannot both
     * succeed.
     */
    protected void setFirmwareUpdateGuard(File osImageFile) {
        synchronized (AbstractFirmwareUpdateTask.class) {
            if (osImageFile == null) {
                throw new IllegalStateException("attempting to set the guard variable to null,"
                        + " are you trying clear the firmware update guard?"
                        + " call clearFirmwareUpdateGuard instead");
            }
            if (sFirmwareBeingInstalled != null) {
                throw new IllegalStateException(
                        String.format("Can't install firmware from file '%s'."
                        + " Another task is already installing firmware from file '%s'",
                        osImageFile, sFirmwareBeingInstalled));
            }
            sFirmwareBeingInstalled = osImageFile;
        }
    }

    /**
     * Clears unconditionally, whichever task set the guard.
     */
    protected void clearFirmwareUpdateGuard() {
        synchronized (AbstractFirmwareUpdateTask.class) {
            sFirmwareBeingInstalled = null;
        }
    }
}
