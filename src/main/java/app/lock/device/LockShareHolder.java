package app.lock.device;

import app.notification.LockIdentity;

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.a_2;

/**
 * Adds access to a share on top of the lock identity.
 */
public interface LockShareHolder extends LockIdentity {
    a_2 getShare();
}
