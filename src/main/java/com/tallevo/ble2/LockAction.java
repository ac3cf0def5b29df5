package com.tallevo.ble2;

/**
 * An action that the lock's motor performs. Each waits for its response as long as a lock
 * operation may take.
 */
public enum LockAction {
    LOCK,
    UNLOCK,
    UNLATCH;

    public long getLockOperationTimeoutMs() {
        return PendingCommand.EXTENDED_UNITY_TIMEOUT_RESPONSE_MS;
    }
}
