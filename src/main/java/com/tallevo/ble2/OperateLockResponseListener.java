/*
 * Drives one lock or unlock command to a single final result. It registers with the Bluetooth
 * agent to see lock-state notifications, and it serves as the response callback, first for the
 * operate command and, if needed, for a follow-up GetLockState query; state tells which reply
 * onResponse is handling. A clean reply finishes with SUCCESS_NO_ISSUES. An error reply or a
 * timeout falls back on the lock's reported position, taken from a notification already seen or
 * from the query, to choose SUCCESS_NEEDS_CALIBRATION or FAILED. setFinishedWithResult delivers
 * the result once and unregisters.
 */
package com.tallevo.ble2;

import androidx.annotation.Nullable;

import com.bradalia.ble2.exceptions.BluetoothException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothTimeoutException;
import com.tallevo.ble2.proto.DoorState;
import com.tallevo.ble2.proto.LockState;
import com.tallevo.error.AugustError;

import org.json.JSONObject;

public class OperateLockResponseListener
        implements AugustBluetoothAgent.Listener, AugustBluetoothConnection.ResponseCallback {
    private static final Logger LOG = LoggerFactory.getLogger(OperateLockResponseListener.class);
    private final LockAction lockAction;
    private final AugustBluetoothAgent bluetoothAgent;
    private final LockActionResult.ResultCallback resultCallback;
    /**
     * Moves only forward: WaitingForLockActionResponse, then optionally
     * WaitingForLockStateResponse, then Finished.
     */
    private State state = State.WaitingForLockActionResponse;
    /**
     * Latest lock position seen, from a notification or from the GetLockState reply; null until
     * one arrives.
     */
    private LockState lockStateFromStatus;
    /**
     * Error from the failed operate command, kept across the GetLockState query so a FAILED result
     * can carry the original error.
     */
    private LockActionResult result;

    public OperateLockResponseListener(final AugustBluetoothAgent bluetoothAgent, final LockAction lockAction, final LockActionResult.ResultCallback resultCallback) {
        if (bluetoothAgent == null) {
            throw new IllegalArgumentException("bluetoothAgent cannot be null in constructor for OperateLockResponseListener");
        }
        if (lockAction == null) {
            throw new IllegalArgumentException("lockAction cannot be null in constructor for OperateLockResponseListener");
        }
        this.bluetoothAgent = bluetoothAgent;
        // Registered at construction, so lock-state notifications that arrive before the command's
        // reply are already recorded.
        bluetoothAgent.addListener(this);
        this.lockAction = lockAction;
        this.resultCallback = resultCallback;
    }

    /**
     * Only LOCK and UNLOCK have a target position; any other action counts as not succeeded.
     */
    private boolean isLockStateSuccess(final LockState currentLockState) {
            switch (lockAction) {
            case LOCK:
                return currentLockState.equals(LockState.Locked);
            case UNLOCK:
                return currentLockState.equals(LockState.Unlocked);
            default:
                LOG.error(
                        "Unrecognized lockAction {} inside isLockStatusSuccess", lockAction);
                return false;
        }
    }

    private void onLockActionPartialFailure(final LockActionResult result) {
        // Figure out if the lock action actually succeeded. If a lockState packet has
        // already been received, use it right away. Otherwise ask the lock for its state.
        if (lockStateFromStatus != null) {
            if (isLockStateSuccess(lockStateFromStatus)) {
                LOG.warn(
                        "Lock state {} means that the lock action {} was successful. But the firmware is acting weird and may need calibration.",
                        lockStateFromStatus,
                        lockAction);
                // The failed command's error string is kept even though the action counts as
                // successful.
                setFinishedWithResult(new LockActionResult("SUCCESS_NEEDS_CALIBRATION", result.errorString));
            } else {
                LOG.warn("Lock state {} means that the lock action {} failed.", lockStateFromStatus, lockAction);
                setFinishedWithResult(new LockActionResult("FAILED", result.errorString));
            }
        } else {
            try {
                LOG.info(
                        "Even though we didn't get a response to command {}, it's still possible that the action {} was successful.  Now querying the state of the lock to see",
                        lockAction);
                // The state changes before sending, so the reply, which comes through the same
                // onResponse, is routed to onResponseToGetLockState.
                state = State.WaitingForLockStateResponse;
                this.result = result;
                bluetoothAgent.sendGetLockState(this);
            } catch (final BluetoothException exception) {
                LOG.error("Failed to send command Get Lock State", exception);
                // If the query cannot even be sent, the action is reported FAILED without knowing
                // the lock position.
                setFinishedWithResult(
                        new LockActionResult("FAILED", "NO_LOCK_STATUS_ERROR"));
            }
        }
    }

    private void onResponseToGetLockState(final @Nullable JSONObject bleResponse, @Nullable final BluetoothException bleException) {
        if (bleResponse != null) {
            try {
                // Reads payload.value from the reply; for example, a value that parses to Locked
                // after a LOCK command gives SUCCESS_NEEDS_CALIBRATION. Parse errors fall through
                // to the catch.
                lockStateFromStatus =
                        LockState.fromString(bleResponse.getJSONObject("payload")
                                .getString("value"));
                if (isLockStateSuccess(lockStateFromStatus)) {
                    LOG.warn("Lock state {} means that lock action {} was probably successful.", lockStateFromStatus, lockAction);
                    setFinishedWithResult(new LockActionResult("SUCCESS_NEEDS_CALIBRATION", "NO_LOCK_STATUS_ERROR"));
                } else {
                    LOG.warn("The lock state is currently {}. This means that lock action {} failed.", lockStateFromStatus, lockAction);
                    // result is set before the query is sent in onLockActionPartialFailure, so the
                    // original error code is normally reported; the fallback covers a null.
                    setFinishedWithResult(new LockActionResult("FAILED", (result != null)  ? result.errorString : "UNKNOWN_ERROR"));
                }
            } catch (final Exception ex) {
                LOG.error("Failed to process response to getLockState", ex);
                setFinishedWithResult(new LockActionResult("FAILED", "NO_OPERATE_COMMAND_RESPONSE_ERROR"));
            }
        } else {
            LOG.error("No response to Get Lock State", bleException);
            setFinishedWithResult(new LockActionResult("FAILED", "NO_LOCK_STATUS_ERROR"));
        }
    }

    private void onResponseToLockAction(
            final @Nullable JSONObject bleResponse, @Nullable final BluetoothException bleException) {
        if (bleResponse != null) {
            try {
                // A reply with no device error means the action fully succeeded, and no lock-state
                // check is made.
                final AugustError error = AugustError.fromDeviceResponse(bleResponse);

                if (null == error) {
                    LOG.info("The lock operation {} was successful.", lockAction);
                    setFinishedWithResult(new LockActionResult("SUCCESS_NO_ISSUES", ""));
                    return;
                }

                // Lock was unable to go to the desired location, implying that
                // either there's a problem with the lock, or an obstruction in the way
                // can be safely ignored if lock status returns proper lock location
                final String errorCode = error.getCodeStr();
                LOG.warn("A failure of type {} occurred while operating the lock. This often means that something impeded the lock from moving to the desired position", errorCode);
                // An error reply is not final, because the lock may still have reached its target;
                // the lock position decides.
                onLockActionPartialFailure(new LockActionResult("FAILED", errorCode));
            } catch (final Exception exception) {
                LOG.error("Failed to parse response to command {}", lockAction, exception);
                setFinishedWithResult(
                        new LockActionResult("FAILED", "NO_OPERATE_COMMAND_RESPONSE_ERROR"));
            }
        } else {
            LOG.warn("An exception {} means that the firmware failed to respond to the command {}", bleException.getClass(), lockAction);
            // Only a timeout gets the position check, with the exception message as the error
            // string; any other Bluetooth failure finishes as FAILED at once.
            if (bleException instanceof BluetoothTimeoutException) {
                onLockActionPartialFailure(new LockActionResult("FAILED", bleException.getMessage()));
            } else {
                setFinishedWithResult(new LockActionResult("FAILED", "UNKNOWN_ERROR"));
            }
        }
    }

    /**
     * Every call after the first is ignored, so later replies or notifications cannot produce a
     * second callback. The listener is unregistered before resultCallback, which may be null, is
     * called.
     */
    private void setFinishedWithResult(final LockActionResult result) {
        if (state.equals(State.Finished)) {
            LOG.warn("Attempting to set result = {} after the lock action {} is already finished", result, lockAction);
            return;
        }

        LOG.info("Finishing action {} with result {}", lockAction, result);
        state = State.Finished;
        bluetoothAgent.removeListener(this);
        if (resultCallback != null) {
            resultCallback.onLockActionResult(lockAction, result);
        }
    }

    @Override
        public void onDisconnected(final AugustBluetoothAgent agent) {
            // While waiting, a disconnect does not finish the action; the outcome is decided only
            // through onResponse.
            switch (state) {
                case WaitingForLockActionResponse, WaitingForLockStateResponse -> { }
                case Finished -> {
                    // setFinishedWithResult has already unregistered once; the removal is repeated
                    // here.
                    bluetoothAgent.removeListener(this);
                }
                default -> LOG.error(
                        "Unrecognized OperateLockResponseListener.state {} inside onDisconnected", state);
            }
        }

    @Override
        public void onDoorAndLockStateChanged(
            @Nullable final DoorState doorState, @Nullable final LockState lockState) {
        // Door state is only logged; the lock state alone feeds the decision.
        onDoorStateChanged(doorState);
        onLockStateChanged(lockState);
    }

    @Override
        public void onDoorStateChanged(final DoorState doorState) {
            LOG.debug("received DoorState {} in OperateLockResponseListener - ignoring", doorState);
        }

    @Override
    public void onLockStateChanged(final LockState lockState) {
            switch (state) {
                case WaitingForLockActionResponse, WaitingForLockStateResponse -> {
                    if (lockStateFromStatus != null) {
                        LOG.warn("Got another lockState packet from the lock." +
                                        "  Previously, the lockState was {}, Now the lockState is {}",
                                lockStateFromStatus, lockState);
                    }
                    // The newest notification replaces the earlier one, so the decision uses the
                    // last position seen before it is made.
                    lockStateFromStatus = lockState;
                }
                case Finished -> {
                    LOG.error("onLockStateChanged called while in lock state {}", state);
                    bluetoothAgent.removeListener(this);  // should never happen
                }
                default -> LOG.error(
                        "Unrecognized OperateLockResponseListener.state {} inside onLockStateChanged", state);
            }
        }

    @Override
        public void onResponse(final JSONObject jsonObject, final BluetoothException exception) {
            // Both commands use this same callback object, so state alone tells which reply this
            // is.
            switch (state) {
                case WaitingForLockActionResponse -> onResponseToLockAction(jsonObject, exception);
                case WaitingForLockStateResponse -> onResponseToGetLockState(jsonObject, exception);
                case Finished -> LOG.error(
                        "onResponse called while in lock state {}. This should never happen", state);
                default -> LOG.error(
                        "Unrecognized OperateLockResponseListener.state {} inside onResponse", state);
            }
        }

    enum State {
            WaitingForLockActionResponse,
            WaitingForLockStateResponse,
            Finished,
    }
}
