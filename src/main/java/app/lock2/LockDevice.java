/*
 * Gathers many lock capability interfaces, from firmware and door control to codes, history,
 * guests and events, into one device type.
 */
package app.lock2;

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels;

import crypto.keys.KeyStorage;
import crypto.keys.KeySupport;
import crypto.keys.ReadinessCheck;

import lock.control.DoorControl;
import lock.control.FirmwareControl;
import lock.core.BaseLock;
import lock.state.ConnectionState;
import lock.traits.AccessTrait;
import lock.traits.AuditTrait;
import lock.traits.CodeTrait;
import lock.traits.EventTrait;
import lock.traits.GuestTrait;
import lock.traits.HistoryTrait;

public interface LockDevice extends app.lock.device.LockSession, FirmwareControl, ConnectionState, DoorControl, BaseLock, app.lock.device.LockDevice, ReadinessCheck, KeyStorage, CodeTrait, HistoryTrait, AccessTrait, AuditTrait, GuestTrait, KeySupport, EventTrait {

    abstract class LockDeviceModels {
        /**
         * Ignores its argument and returns the same fixed LockModels constant for every device.
         */
        public static com.assaabloy.smartdevicekit.shared.entities.locks.shares.a_2 getModel(LockDevice lockDevice) {
            return LockModels.HALO_TOUCHSCREEN;
        }
    }
}
