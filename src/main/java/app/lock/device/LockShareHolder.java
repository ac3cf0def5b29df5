/*
 * Extends lock identity with a getter for the lock's share spec.
 */
package app.lock.device;

import app.notification.LockIdentity;

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec;

public interface LockShareHolder extends LockIdentity {
    LockSpec getShare();
}
