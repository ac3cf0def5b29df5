/*
 * Keeps one process-wide Bluetooth LE connection to a lock or keypad as a state machine over
 * State, shared by reference-counted callers. getConnection either connects straight to a cached
 * Bluetooth address or scans for the peripheral id first; a background initialization task then
 * reads device info, builds the connection objects and authorizes, and each registered
 * GetConnectionCallback is then posted the result. releaseConnection schedules a disconnect after
 * the last reference goes, and onDisconnected returns the machine to idle and fails pending
 * callbacks. Requests for another peripheral or a full scan while busy wait as state listeners
 * until Disconnecting ends.
 */
package com.tallevo.ble2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble.AugustBleScanner;
import com.tallevo.ble.AugustBleScannerBase;
import com.tallevo.ble.AugustScanResult;
import com.tallevo.ble.OnScanResult;
import com.tallevo.ble.ScanFinishedCallback;
import com.tallevo.ble2.callbacks.ConnectCallback;
import com.tallevo.ble2.callbacks.DataCallback;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.exceptions.GetConnectionException;
import com.tallevo.util.ThreadUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import uuid.FeatureFlagPanelUiEvent;

/**
 * Singleton created by createInstance. Most members synchronize on the instance, so the background
 * initialization tasks and main-thread callbacks take the same lock before touching state, the
 * connection keepers or the connection objects.
 */
public class AugustBluetoothManager {

    /**
     * Size of the ATT header defined by Bluetooth LE. setMTUAndWait adds it to the requested
     * payload and subtracts it from the reply, so callers deal only in payload bytes.
     */
    public static final int ATT_MTU_SIZE = 3;
    /** After this many ms spent trying to connect to a Bluetooth device, we give up */
    protected static final int CONNECT_ATTEMPT_MS = 20000;

    private static final Logger LOG = LoggerFactory.getLogger(AugustBluetoothManager.class);
    /** Used to filter the firmware version that comes over Bluetooth */
    private static final Pattern FIRMWARE_VERSION_PATTERN = Pattern.compile("[^A-Za-z0-9.]");
    /** Delay used by {@link #releaseConnection(String, GetConnectionCallback)} before the
     * last released connection is disconnected. */
    private static final int DEFAULT_DISCONNECT_DELAY_MS = 0;
    /**
     * Written once, under the class lock, in createInstance. getInstance reads it without that
     * lock and throws while it is still null.
     */
    private static AugustBluetoothManager instance;
    /**
     * Shared across the process and overwritten by each readBleVersionFromLock call. It stays
     * empty until the first read completes.
     */
    private static String bleFwVersion = "";

    // ------------------------------------------------------------------------
    // region Current connection state
    // ------------------------------------------------------------------------
    private final ConnectionKeeper connectionKeeper = new ConnectionKeeper();
    /**
     * Insertion-ordered and free of duplicates, so adding the same Listener twice registers it
     * once. setState walks this set and posts one notification per listener for each state change.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    /**
     * Upper-cased with Locale.ROOT, the same form getConnection and releaseConnection build, so
     * ids match regardless of the caller's case. It is set when a getConnection starts from Idle
     * and cleared on failure or disconnect cleanup.
     */
    private String currentPeripheralId;
    // --------------------------------
    // endregion Current connection state
    // ------------------------------------------------------------------------

    /** This is set if {@link #getConnection} is called in the middle of another connection; we
     * store the new connection info in these members variables and then call getConnection later */
    private final ConnectionKeeper nextConnectionKeeper = new ConnectionKeeper();
    /**
     * Holds the full ATT MTU the phone reported, header included, as set by the setMtu callback.
     * setMTUAndWait subtracts the header before returning.
     */
    private final AtomicInteger mtuValue = new AtomicInteger();
    protected Integer customScanDurationMs = null;
    /** Keeps track of whether we are in the middle of a disconnect/connect cycle */
    private Listener nextConnectionListener;
    /**
     * Options of the most recent scan started by scanUnchecked. The scan result, timeout and
     * failure handlers branch on its concrete subclass to decide between collecting results and
     * connecting.
     */
    private ScanOptions scanOptions;
    /**
     * Replaced by a new HashSet on every scan and filled only by AllDevices scans. The timeout
     * handler copies it into a TreeSet, so the result order comes from AugustScanResult's natural
     * ordering.
     */
    private Set<AugustScanResult> scanResults;
    /**
     * Starts as Uninitialized; the constructor's resetState moves it to Idle_BluetoothEnabled or
     * BluetoothDisabled. It changes only through setState, except for the direct assignment in
     * getConnection's BluetoothDisabled branch, which skips listener notification.
     */
    private State state = State.Uninitialized;
    /**
     * Phase the machine was in when a disconnect began. onDisconnected uses it to choose the
     * default error and the cleanup path. A null value means no phase was recorded, and
     * onDisconnected then falls back to the current state. A CONNECTED event while Connecting
     * clears it.
     */
    private State stateBeforeDisconnecting;


    /**
     * Listener that starts a queued AllDevices scan once Disconnecting ends. A null value means no
     * scan is queued. cancelScan nulls it so a notification that was already posted exits without
     * scanning.
     */
    private Listener nextScanListener;
    /**
     * Token handed out by prohibitConnections. endProhibition compares it with equals, which for a
     * plain Object means the caller must pass back the very same instance.
     */
    private Object prohibitConnectionsHandle;
    /**
     * The AugustBleManagerV2 singleton that performs the actual GATT connect, read, write, MTU and
     * scanner work. This class only drives its state machine around those calls.
     */
    @VisibleForTesting
    AugustBleManager augustBluetoothManager;
    private Runnable connectGattRunnable;
    private Runnable connectTimeout;
    /**
     * Lock or keypad task started on a background thread after the GATT link comes up. disconnect
     * and prohibitConnections cancel it through ThreadUtil, and the task's own catch block sets it
     * to null before reporting failure.
     */
    private Runnable initializationTask;
    /**
     * Pending retry scan used while a lock is in use. While it is non-null, further
     * ConnectToBluetoothAddress results are treated as late and ignored. Both the runnable itself
     * and cancelScanUnchecked clear it.
     */
    private Runnable scanLaterRunnable;
    /** Used to detect when BluetoothGatt.disconnect() doesn't actually trigger the onConnectionStateChange
     * callback */
    private Runnable disconnectingRunnable;
    private Runnable disconnectCommandFailedRunnable;
    /**
     * Posted when the last reference is released. getConnection, scanForDevices and disconnect
     * cancel it, and the runnable nulls the field when it fires.
     */
    private Runnable disconnectTimeout;
    /**
     * Lock connection built by LockInitializationTask. It receives characteristic notifications
     * and write completions, and onDisconnected sets it to null.
     */
    private AugustBluetoothConnection augustConnection;
    /**
     * Keypad connection built by KeypadInitializationTask and passed to callbacks as the keypad's
     * connection object. onDisconnected clears it.
     */
    private KeypadConnection keypadConnection;
    /**
     * Handed to lock callers on success and by getWeakConnection. It is non-null only after a lock
     * reaches Connected_Authorized, and is cleared on disconnect.
     */
    private AugustBluetoothAgent augustAgent;
    /**
     * Reason reported to failing callbacks. getConnection clears it at the start of each attempt.
     * disconnect overwrites it with its argument, even when that argument is null, and the failure
     * paths fill it only while it is still null. onDisconnected picks a default from the phase
     * when nothing was set.
     */
    private GetConnectionError getConnectionError;
    /**
     * Options of the current connection, set by the Idle branch of getConnection. Their
     * peripheralType selects the lock or keypad path for data routing, initialization and
     * disconnect.
     */
    private ConnectionOptions getConnectionOptions;
    /**
     * Options for the connection queued by addListenerToConnectAfterDisconnect. They are replayed
     * with every queued callback once the disconnect finishes.
     */
    private ConnectionOptions nextGetConnectionOptions;
    /**
     * Id of the peripheral queued to connect after the current disconnect. Only one id can be
     * queued at a time; getConnection rejects a request for a different id while one is set.
     */
    private String nextPeripheralId;

    /**
     * All four notification kinds end in the same handler. The handler routes by the current
     * peripheral type, and the receiving connection distinguishes them by servicePair.
     */
    private final DataCallback dataCallback = new DataCallback() {
        @Override
        public void onOtaComm(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value) {
            onCharacteristicChangedMainThread(servicePair, value);

        }

        @Override
        public void onOtaData(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value) {
            onCharacteristicChangedMainThread(servicePair, value);
        }

        @Override
        public void onReadDate(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value) {
            onCharacteristicChangedMainThread(servicePair, value);
        }

        @Override
        public void onSecurityReadDate(@Nullable ServiceUUID.ServicePair servicePair, @Nullable byte[] value) {
            onCharacteristicChangedMainThread(servicePair, value);
        }
    };

    /**
     * You need to call createInstance once when your {@link android.app.Application} starts. After
     * that, use {@link #getInstance()}.
     *
     * @param context Typically the application object
     * @return the singleton instance
     */
    public static AugustBluetoothManager createInstance(Context context) {
        // The class-level lock makes concurrent first calls create a single instance. Passing the
        // application context keeps the long-lived singleton from holding whatever shorter-lived
        // context the caller supplied.
        synchronized (AugustBluetoothManager.class) {
            if (instance == null) {
                instance = new AugustBluetoothManager(context.getApplicationContext());
            } else {
                LOG.warn("Duplicate call to AugustBluetoothManager.createInstance()."
                        + "  You only need to call this function once.  "
                        + "Afterwards, use getInstance()");
            }
            return instance;
        }
    }

    /** Return the singleton.  Callers should use {@link #createInstance(Context)} when initializing
     * their process */
    public static AugustBluetoothManager getInstance() {
        // This read is not synchronized. Calling it before createInstance throws
        // IllegalStateException instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("Can't getInstance for AugustBluetoothManager because "
                    + "singleton has not yet been created."
                    + "You need to call createInstance first");
        }
        return instance;
    }

    public synchronized void releaseConnection(String peripheralId,
                                               GetConnectionCallback getConnectionCallback) {
        // Delegates with a zero delay, so the disconnect runnable is posted to the main thread at
        // once after the last release.
        releaseConnection(peripheralId, getConnectionCallback, DEFAULT_DISCONNECT_DELAY_MS);
    }

    /**
     * Releases a reference obtained with
     * {@link #getConnection(String, ConnectionOptions, GetConnectionCallback)}.
     *
     * <p>When the last reference is released, the connection is dropped after
     * disconnectDelayMs unless getConnection is called for the same peripheral before then.
     *
     * @param peripheralId The lockId of a lock or the serial number of a keypad
     * @param getConnectionCallback The callback you previously passed to
     * {@link #getConnection(String, ConnectionOptions, GetConnectionCallback)}
     * @param disconnectDelayMs how long to wait before disconnecting after the last release
     */
    public synchronized void releaseConnection(String peripheralId,
                                               GetConnectionCallback getConnectionCallback,
                                               @IntRange(from = 0, to = 60000)
                                                       int disconnectDelayMs) {
        if (peripheralId == null) {
            throw new IllegalArgumentException("releaseConnection requires that peripheralId != "
                    + "null");
        }
        if (getConnectionCallback == null) {
            throw new IllegalArgumentException("releaseConnection requires that "
                    + "getConnectionCallback != null. Perhaps you forgot to save your "
                    + "GetConnectionCallback?");
        }
        // Same normalization as getConnection, so releasing "abc" removes a reference taken with
        // "ABC".
        String sanitizedPeripheralId = peripheralId.toUpperCase(Locale.ROOT);
        LOG.info("releaseConnection called for peripheral {}", sanitizedPeripheralId);
        LOG.info("state:{}",state);

        // Which keeper holds the callback depends on the phase: while Disconnecting only the
        // queued next connection can hold references, and in the scanning, connecting and
        // connected phases the current one does.
        switch (state) {
            // We haven't yet disconnected from the previous peripheral
            case Disconnecting: {
                // During a disconnect the caller can only be releasing a queued request, so the id
                // is matched against nextPeripheralId and the callback is removed from
                // nextConnectionKeeper.
                if (sanitizedPeripheralId.equals(nextPeripheralId)) {
                    if (!nextConnectionKeeper.remove(getConnectionCallback)) {
                        LOG.warn("releaseConnection for peripheral {} called with a "
                                + "GetConnectionCallback is not currently registered. This is "
                                + "probably a sign that you're calling releaseConnection multiple "
                                + "times, which is unnecessary.", sanitizedPeripheralId);
                    } else {
                        // When the last queued reference goes, the plan is dropped and its
                        // listener is unregistered. Finishing the disconnect then leaves the
                        // manager idle instead of connecting to a peripheral nobody wants.
                        if (nextConnectionKeeper.size() == 0) {
                            LOG.info("This was the last reference to this connection. We no longer "
                                            + "need to connect to {} when the disconnect from {} "
                                            + "finishes.",
                                    nextPeripheralId, currentPeripheralId);
                            nextPeripheralId = null;
                            nextGetConnectionOptions = null;
                            removeListener(nextConnectionListener);
                            nextConnectionListener = null;
                        }
                    }
                } else {
                    LOG.warn("releaseConnection for peripheral {} called when there is no "
                            + "connection in progress for this peripheral. This is probably a sign "
                            + "that you're calling releaseConnection multiple times, which is "
                            + "unnecessary.", sanitizedPeripheralId);

                }
            }
            break;

            // We were trying to scan for lockId/keypad address when we were called
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
                // Bluetooth is disconnected because the lock is in use which typically indicates that
                // another app instance is connected to the lock
            case Scanning_LockInUse:
            case Connecting:
                // We already have Bluetooth GATT for the lock, but we haven't finished the authorization process
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                // We have everything we need for authorization
            case Connected_Authorized:
                // A release for a different peripheral is ignored, so a stray call cannot tear
                // down another caller's connection. The remove call returns false when this
                // callback was never registered or was already released.
                if (!sanitizedPeripheralId.equals(currentPeripheralId)) {
                    LOG.warn("releaseConnection for peripheral {} called while we're in state {} for "
                                    + "peripheral {}. This call will be ignored because it's not the right "
                                    + "peripheralId", sanitizedPeripheralId, state,
                            currentPeripheralId);
                } else if (!connectionKeeper.remove(getConnectionCallback)) {
                    LOG.warn("releaseConnection called with a GetConnectionCallback is not currently "
                            + "registered. This is probably a sign that you're calling "
                            + "releaseConnection multiple times, which is unnecessary.");
                } else {
                    // Only the final release schedules a disconnect. For example, with two holders
                    // the first release just shrinks the keeper to one. With a 3000 ms delay, a
                    // getConnection within three seconds cancels disconnectTimeout and reuses the
                    // live link.
                    if (connectionKeeper.size() == 0) {
                        LOG.info("This was the last reference to this connection. Disconnect will occur "
                                + "in {}ms if getConnection is not called before then.",
                                disconnectDelayMs);
                        // We'll turn off Bluetooth in a few milliseconds.  If getConnection gets called
                        // before that time, then we'll cancel this runnable
                        LOG.info("create disconnectTimeout, current value is {}", disconnectTimeout);
                        disconnectTimeout = new Runnable() {
                            @Override
                            public void run() {
                                // The runnable fires later on the main thread, so it takes the
                                // manager lock again before reading the keeper or the state.
                                synchronized (AugustBluetoothManager.this) {
                                    LOG.info("inside disconnectTimeout, the object is {} an delay was {}", this, disconnectDelayMs);
                                    disconnectTimeout = null;
                                    LOG.info("inside disconnectTimeout, connectionCallbacks size is " + connectionKeeper.size());

                                    // Checked again when the runnable fires because a
                                    // getConnection may have added a reference after it was
                                    // scheduled; in that case the link is kept.
                                    if (connectionKeeper.isEmpty()) {
                                        LOG.info("It's been {} ms since the last connection was released. "
                                                + "Disconnecting the BluetoothDevice", disconnectDelayMs);
                                        LOG.info("inside disconnectTimeout, state is {}", state);
                                        // Canceled becomes the stored reason, which matters to any
                                        // callback still failing through onDisconnected.
                                        disconnect(GetConnectionError.Canceled);
                                    } else {
                                        LOG.debug("Connection reference count = {} inside disconnectTimeout.  No need "
                                                + "to disconnect anymore", connectionKeeper.size());
                                    }
                                }
                            }
                        };
                        LOG.info("runLaterOnMainThread  disconnectTimeout({}) with {} delay", disconnectTimeout, disconnectDelayMs);
                        ThreadUtil.runLaterOnMainThread(disconnectTimeout, disconnectDelayMs);
                    }
                }
                break;

            // Idle, disabled, uninitialized, prohibited and scan-all states hold no connection
            // references, so there is nothing to release.
            default:
                LOG.warn("releaseConnection called when AugustBluetoothManager is in state {}.  "
                        + "This call is ignored", state);
                break;
        }
    }

    /**
     * Returns the lock agent only when fully authorized, without adding a reference. The caller
     * therefore must not release it, and the link may still be dropped when the last real holder
     * releases.
     */
    public synchronized AugustBluetoothAgent getWeakConnection() {
        if (state == State.Connected_Authorized) {
            return augustAgent;
        } else {
            return null;
        }
    }

    /**
     * Narrows getWeakConnection to one lock. The comparison ignores case. lockIdToMatch must be
     * non-null because equalsIgnoreCase is called on it.
     */
    public synchronized AugustBluetoothAgent getWeakConnection(String lockIdToMatch) {
        AugustBluetoothAgent agent = getWeakConnection();
        if (agent == null) {
            return null;
        }

        String actualLockId = agent.getLockInfo().getLockId();
        if (lockIdToMatch.equalsIgnoreCase(actualLockId) == false) {
            LOG.debug("GetWeakConnection for lockId '{}' failed because we're connected to lockId '{}'",
                    lockIdToMatch, actualLockId);
            return null;
        }
        return agent;
    }

    /**
     * Fails whatever callbacks belong to the current peripheral, using the given error.
     */
    private synchronized void onGetConnectionFailed(GetConnectionError getConnectionError) {
        onGetConnectionFailed(currentPeripheralId, getConnectionError);
    }

    /**
     * Decides whether the failing id is the current or the queued connection, empties the matching
     * keeper and posts the failure to each of its callbacks. An id matching neither returns after
     * logging and touches nothing.
     */
    private synchronized void onGetConnectionFailed(String peripheralId,
                                                    GetConnectionError getConnectionError) {
        ConnectionKeeper connectionKeeper;

        // A null argument keeps the error stored earlier. For example, when onDisconnected has
        // already chosen OutOfRange, onGetConnectionFailed(null) still reports OutOfRange.
        if (getConnectionError != null) {
            this.getConnectionError = getConnectionError;
        }
        final GetConnectionError finalGetConnectionError = this.getConnectionError;

        // The current peripheral is checked first, so an id equal to both current and next is
        // treated as current.
        if (peripheralId != null && peripheralId.equals(currentPeripheralId)) {
            currentPeripheralId = null;

            connectionKeeper = this.connectionKeeper;
            LOG.info("onGetConnectionFailed, assign connectionCallbacks to something else which also might be cleared");
        } else if (peripheralId != null && peripheralId.equals(nextPeripheralId)) {
            // Failing the queued connection also drops its options and its listener, so the end of
            // the disconnect will not replay it.
            nextPeripheralId = null;

            nextGetConnectionOptions = null;

            removeListener(nextConnectionListener);
            nextConnectionListener = null;

            connectionKeeper = this.nextConnectionKeeper;
        } else {
            LOG.warn("GetConnection finished with error {} for peripheral {}. But we have no "
                    + "callbacks for this lockId.", getConnectionError, peripheralId);
            return;
        }

        currentPeripheralId = null;
        LOG.warn("GetConnection finished with error {} for peripheral {}.  The {} "
                        + "GetConnectionCallbacks will be called", finalGetConnectionError, peripheralId,
                connectionKeeper.size());

        // The callbacks are copied before the keeper is cleared. A callback that re-enters
        // getConnection or releaseConnection on this thread then cannot change the collection
        // being iterated.
        Set<GetConnectionCallback> callbacks = new HashSet<>(connectionKeeper.getConnection());
        connectionKeeper.clear();
        for (GetConnectionCallback getConnectionCallback : callbacks) {
            // Each callback gets a null connection and the stored error. The error was captured as
            // a final local before the loop, so a later change to the field does not affect these
            // callbacks.
            ThreadUtil.runNowOnMainThread(() -> {
                LOG.debug("Calling back {}.onGetConnectionFinished(null, {})",
                        getConnectionCallback, finalGetConnectionError);
                getConnectionCallback.onGetConnectionFinished(null, finalGetConnectionError);
            });
        }
    }

    // ------------------------------------------------------------------------
    // region Changing state
    // ------------------------------------------------------------------------

    private synchronized void setState(State newState) {
        // Setting the same state again sends no notification. Listeners therefore see only real
        // transitions.
        if (state.equals(newState)) {
            // Nothing to do
            return;
        }

        final State oldState = state;
        LOG.info("Changing Bluetooth state from {} to {}", oldState, newState);
        state = newState;

        // The old and new states are captured per change and each notification is posted to the
        // main thread. Listeners run after this call returns, and one added later does not receive
        // this change.
        for (final Listener listener : listeners) {
            ThreadUtil.runLaterOnMainThread(() -> listener.onBluetoothManagerStateChanged(oldState, newState));
        }
    }

    /**
     * Guarded transition used by the initialization tasks. For example, moving to
     * Connected_ReadingDeviceInfo is allowed only from Connected_StartingInitializationTask. If a
     * disconnect has moved the state to Disconnecting meanwhile, a BluetoothException is thrown
     * and the task's catch handles it as a failure.
     */
    private synchronized void setState(State newState, State[] allowableStates)
            throws BluetoothException {
        for (State allowableState : allowableStates) {
            if (state.equals(allowableState)) {
                setState(newState);
                return;
            }
        }

        throw new BluetoothException("Can't enter state %s when in state %s", newState, state);
    }

    // --------------------------------
    // endregion Changing state
    // ------------------------------------------------------------------------

    private AugustBluetoothManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Can't initialize AugustBluetoothManager because "
                    + "application is null.");
        }

        // The BLE manager singleton must be initialized with the context before getInstance can
        // return it.
        AugustBleManagerV2.init(context);
        this.augustBluetoothManager = AugustBleManagerV2.getInstance();

        // Chooses Idle_BluetoothEnabled or BluetoothDisabled from the adapter's current power
        // state, so the machine never stays Uninitialized after construction.
        resetState();
    }

    /**
     * Queues one getConnection to run when the current disconnect ends. nextConnectionKeeper is
     * cleared first, so the queue starts with exactly this callback. Further callers for the same
     * id are added by getConnection's Disconnecting branch.
     */
    private void addListenerToConnectAfterDisconnect(String desiredPeripheralId,
                                                     ConnectionOptions nextGetConnectionOptions,
                                                     GetConnectionCallback getConnectionCallback) {
        if (nextPeripheralId != null) {
            LOG.warn("Changing nextPeripheralId from {} to {}. There's probably a logic error in "
                    + "getConnection.", nextPeripheralId, desiredPeripheralId);
        }
        nextPeripheralId = desiredPeripheralId;
        this.nextGetConnectionOptions = nextGetConnectionOptions;
        nextConnectionKeeper.clear();
        nextConnectionKeeper.add(getConnectionCallback);

        // The listener is registered before disconnect is called. It can therefore see the move
        // into Disconnecting, which it ignores, and the move out of Disconnecting, which triggers
        // the replay or a failure.
        nextConnectionListener = new Listener() {
            @Override
            public void onBluetoothManagerStateChanged(State oldState, State newState) {
                synchronized (AugustBluetoothManager.this) {
                    // Leaving Disconnecting ends the wait either way, so the listener removes
                    // itself before acting.
                    if (oldState == State.Disconnecting) {
                        removeListener(this);
                        if (newState == State.Idle_BluetoothEnabled) {
                            // If releaseConnection dropped the queued references, nextPeripheralId
                            // is null or different and nothing is started.
                            if (desiredPeripheralId.equals(nextPeripheralId)) {
                                LOG.info("Disconnect is complete. Now attempting to connect to peripheral {}. "
                                                + "There are {} callbacks; we'll call getConnection for each of them",
                                        nextPeripheralId, nextConnectionKeeper.size());
                                // Each queued callback calls getConnection again. The first finds
                                // Idle and starts a scan or a connect and becomes current; the
                                // rest find a busy state with the same id and join as extra
                                // references.
                                for (GetConnectionCallback nextCallback : nextConnectionKeeper.getConnection()) {
                                    getConnection(nextPeripheralId,
                                            AugustBluetoothManager.this.nextGetConnectionOptions, nextCallback);
                                }
                                // The queue is cleared only after the loop, because the loop reads
                                // nextPeripheralId and nextGetConnectionOptions on every pass.
                                nextPeripheralId = null;
                                AugustBluetoothManager.this.nextGetConnectionOptions = null;
                                nextConnectionListener = null;
                                nextConnectionKeeper.clear();
                            } else {
                                LOG.warn("There's no longer a need to connect to peripheral {} because "
                                                + "nextPeripheralId = {} with {} references",
                                        desiredPeripheralId, nextPeripheralId, nextConnectionKeeper.size());
                            }
                        } else {
                            LOG.warn("Unexpected state change from {} to {} inside "
                                    + "addListenerToConnectAfterDisconnect when switching from one "
                                    + "peripheral to another. getConnection has failed", oldState, newState);
                            onGetConnectionFailed(desiredPeripheralId,
                                    GetConnectionError.ConnectedToOtherPeripheral);
                        }
                    } else {
                        // While the disconnect has not finished, entering one of these states
                        // means Bluetooth was turned off, connections were prohibited, a scan took
                        // over or the machine was reset, so the queued connection cannot happen.
                        switch (newState) {
                            case BluetoothDisabled:
                            case ProhibitingConnections:
                            case Scanning_AllLocks:
                            case Scanning_AllKeypads:
                            case Uninitialized:
                                LOG.warn("Unexpected state change from {} to {} inside "
                                        + "addListenerToConnectAfterDisconnect when switching from one "
                                        + "peripheral to another. getConnection has failed", oldState, newState);
                                removeListener(this);
                                onGetConnectionFailed(desiredPeripheralId,
                                        GetConnectionError.ConnectedToOtherPeripheral);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        };
        addListener(nextConnectionListener);
    }

    /**
     * Queues an AllDevices scan to start after the disconnect. Callers pass only AllDevices
     * options, since the cast below would fail otherwise.
     */
    private void addListenerToScanAfterDisconnect(ScanOptions scanOptions) {
        if (nextScanListener != null) {
            LOG.warn("nextScanListener should be null at start of addListenerToScanAfterDisconnect. "
                    + "This will likely result in one or both of the scans failing");
        }
        ScanFinishedCallback scanFinishedCallback = ((ScanOptions.AllDevices) scanOptions).scanFinishedCallback;

        nextScanListener = new Listener() {
            @Override
            public void onBluetoothManagerStateChanged(State oldState, State newState) {
                synchronized (AugustBluetoothManager.this) {
                    // cancelScan nulls the field and removes the listener, but a notification
                    // posted earlier can still arrive. This check makes that late call exit
                    // without scanning or reporting.
                    if (nextScanListener == null) {
                        LOG.warn("nextScanListener = null, which means that the scan was cancelled "
                                + "before we could start it");
                        removeListener(this);
                        return;
                    }

                    if (oldState == State.Disconnecting) {
                        removeListener(this);
                        nextScanListener = null;
                        if (newState == State.Idle_BluetoothEnabled) {
                            // Re-enters scanForDevices now that the state is
                            // Idle_BluetoothEnabled, so the normal Idle branch starts the scan.
                            scanForDevices(scanOptions);
                        } else {
                            LOG.warn("Unexpected state change from {} to {} inside "
                                    + "addListenerToScanAfterDisconnect. The scan has failed", oldState, newState);
                            // Any other outcome reports a null result set, which callers of
                            // scanForDevices receive as a failed scan.
                            scanFinishedCallback.onScanFinished(null);
                        }
                    } else {
                        switch (newState) {
                            case BluetoothDisabled:
                            case ProhibitingConnections:
                            case Scanning_AllLocks:
                            case Scanning_AllKeypads:
                            case Uninitialized:
                                LOG.warn("Unexpected state change from {} to {} inside "
                                        + "addListenerToScanAfterDisconnect. The scan has failed", oldState, newState);
                                removeListener(this);
                                nextScanListener = null;
                                scanFinishedCallback.onScanFinished(null);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        };
        addListener(nextScanListener);
    }

    @SuppressLint("NewApi")
    private synchronized void cancelScanUnchecked() {
        getAugustBleScanner().cancelScanUnchecked();
        ThreadUtil.cancel(scanLaterRunnable);
        scanLaterRunnable = null;
    }

    /**
     * Drops the GATT link through the BLE manager. onDisconnected and
     * disconnectByDroppingConnection call this before clearing or waiting.
     */
    private void close() {
        augustBluetoothManager.disconnect();
    }

    /**
     * Forwards a notification to whichever connection object matches the current peripheral type.
     * Events that arrive before that object exists or after it is cleared are logged and dropped.
     */
    private void onCharacteristicChangedMainThread(ServiceUUID.ServicePair servicePair, byte[] byteValue) {
        LOG.trace("onCharacteristicChanged - main thread");
        switch (getConnectionOptions.getConnectionOptions.peripheralType) {
            case Lock:
                if (augustConnection != null) {
                    AugustBluetoothManager.this.augustConnection
                            .onCharacteristicChanged(servicePair, byteValue);
                } else {
                    LOG.warn("Got onCharacteristicChanged for characteristic {} while in state {} "
                                    + "(augustConnection = null). This event will be ignored",
                            servicePair, getState());
                }
                break;

            case Keypad:
                if (keypadConnection != null) {
                    AugustBluetoothManager.this.keypadConnection
                            .onCharacteristicChanged(servicePair, byteValue);
                } else {
                    LOG.warn("Got onCharacteristicChanged for characteristic {} while in state {} "
                                    + "(keypadConnection = null). This event will be ignored",
                            servicePair, getState());
                }
                break;

            default:
                LOG.warn("Unrecognized peripheralType {} inside onCharacteristicChanged",
                        getConnectionOptions.getConnectionOptions.peripheralType);
        }
    }

    // ------------------------------------------------------------------------
    // region Finishing tasks
    // ------------------------------------------------------------------------
    private synchronized void onConnectionStateChangeMainThread(AugustBleManager.State newState) {
        // Maps the BLE manager's connected and disconnected events onto the manager's state
        // machine.
        switch (newState) {
            case CONNECTED:
                switch (state) {
                    // The link came up while connecting, so any phase recorded by an earlier
                    // disconnect is discarded to stop it from affecting a later onDisconnected.
                    case Connecting:
                        ThreadUtil.cancel(connectTimeout);
                        stateBeforeDisconnecting = null;
                        break;

                    case Scanning_ForLockId:
                    case Scanning_ForKeypadSerial:
                    case Scanning_ForBluetoothAddress:
                    case Scanning_LockInUse:
                    case Connected_StartingInitializationTask:
                    case Connected_ReadingDeviceInfo:
                    case Connected_Subscribing:
                    case Connected_Authorizing:
                    case Connected_Authorized:
                    case Scanning_AllLocks:
                    case Scanning_AllKeypads:
                    case Idle_BluetoothEnabled:
                        // A connect event in any of these states is treated as noise, because the
                        // connect flow reports progress through ConnectCallback.connected instead.
                        LOG.warn("Got BluetoothGatt.STATE_CONNECTED callback when in state {}. "
                                + "Assuming that this is a spurious announcement from Android.  "
                                + "Ignoring it.", state);
                        break;

                    default:
                        LOG.warn("Got BluetoothGatt.STATE_CONNECTED callback when in state {}.  "
                                + "Something is wrong with state machine.  Disconnecting", state);
                        disconnect(null);
                        break;
                }
                break;

            case DISCONNECTED:
                switch (state) {
                    case BluetoothDisabled:
                    case Idle_BluetoothEnabled:
                        // Nothing to do
                        break;

                    // A drop while still Connecting means the platform connect itself failed.
                    // AndroidSdk is reported and the phase is recorded for onDisconnected.
                    case Connecting:
                        getConnectionError = GetConnectionError.AndroidSdk;
                        stateBeforeDisconnecting = state;
                        onDisconnected();
                        break;

                    // A drop while Disconnecting is the expected end of a disconnect.
                    case Disconnecting:
                        // This is the callback we were waiting for
                        onDisconnected();
                        break;

                    default:
                        // An unexpected drop in any other phase is recorded so onDisconnected
                        // fails the right callbacks with the right error.
                        stateBeforeDisconnecting = state;
                        onDisconnected();
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Central cleanup after any disconnect. It cancels the runnable that belongs to the current
     * state, closes GATT, clears the connection objects, chooses an error if none was set, then
     * finishes according to the phase that was interrupted.
     */
    private synchronized void onDisconnected() {
        LOG.debug("onDisconnected - cleaning up member variables with state={}, "
                + "stateBeforeDisconnecting={}", state, stateBeforeDisconnecting);

        switch (state) {
            case Connecting:
                ThreadUtil.cancel(connectGattRunnable);
                ThreadUtil.cancel(connectTimeout);
                break;

            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                // A pending in-use retry would otherwise restart scanning after the machine has
                // gone idle.
                ThreadUtil.cancel(scanLaterRunnable);
                scanLaterRunnable = null;
                break;

            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                ThreadUtil.cancel(initializationTask);
                break;

            case Connected_Authorized:
                // A pending delayed disconnect is no longer needed once the link is already gone.
                ThreadUtil.cancel(disconnectTimeout);
                break;

            case Disconnecting:
                // Stops the 500 ms fallback so it does not call onDisconnected a second time.
                ThreadUtil.cancel(disconnectCommandFailedRunnable);
                ThreadUtil.cancel(disconnectingRunnable);
                break;

            default:
                break;
        }
        close();

        // Release memory
        augustConnection = null;
        augustAgent = null;
        keypadConnection = null;

        // When no disconnect recorded a phase, the current state stands in for it.
        if (stateBeforeDisconnecting == null) {
            stateBeforeDisconnecting = state;
        }

        // Pick a failure reason from the phase we were in, unless one was already set
        if (getConnectionError == null) {
            // Examples: a drop in Connected_Subscribing with no stored error reports
            // BluetoothGattService, a drop in Connected_Authorizing reports AuthorizationFailed,
            // and a drop in Connected_Authorized or during a scan reports OutOfRange.
            switch (stateBeforeDisconnecting) {
                case Connected_ReadingDeviceInfo:
                case Connected_Subscribing:
                    getConnectionError = GetConnectionError.BluetoothGattService;
                    break;

                case Connected_Authorizing:
                    getConnectionError = GetConnectionError.AuthorizationFailed;
                    break;

                default:
                    getConnectionError = GetConnectionError.OutOfRange;
                    break;
            }
        }

        switch (stateBeforeDisconnecting) {
            // Nothing was in progress, so only the bookkeeping for the current peripheral is
            // cleared.
            case Idle_BluetoothEnabled:
                currentPeripheralId = null;
                connectionKeeper.clear();
                break;

            // These phases belong to an unfinished getConnection. The machine returns to idle
            // first, and then every registered callback gets the chosen error.
            case Connecting:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                // We were in the process of connecting to the lock using Bluetooth LE
                LOG.info("State {} is part of the getConnection process.  getConnection has "
                        + "failed", stateBeforeDisconnecting);
                resetState();
                onGetConnectionFailed(getConnectionError);
            case Connected_Authorized:
                resetState();
                currentPeripheralId = null;
                connectionKeeper.clear();
                break;

            // For scanning phases the scan failure handler resets the state and tells the waiting
            // callers, using its own choice of error.
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                // onAugustScanFailed() will call onGetConnectionFailed instead
                onAugustScanFailed();

                break;

            case Disconnecting:
                resetState();
                currentPeripheralId = null;
                connectionKeeper.clear();
                break;

            default:
                LOG.warn("Unexpected stateBeforeDisconnecting {} inside onDisconnected",
                        stateBeforeDisconnecting);
                resetState();

                currentPeripheralId = null;
                LOG.info("onDisconnected, default but it is {}, connectionCallbacks size is {}", stateBeforeDisconnecting, connectionKeeper.size());
                connectionKeeper.clear();
                break;
        }
    }

    /**
     * Runs on the initialization task's background thread under the manager lock. It maps the
     * phase where the task stopped to an error and tears the link down.
     */
    private synchronized void onInitializationTaskFailed(Exception e) {
        State stateBefore = getState();

        if (e instanceof InterruptedException) {
            LOG.warn("InitializationTask was interrupted. This typically occurs when canceling a "
                    + "getConnection attempt or if we had to stop initialization and re-run "
                    + "discovery");
        } else {
            LOG.error("Failed to initialize/secure AugustBluetoothConnection.  state = {}",
                    stateBefore, e);
        }

        // The phase read on entry decides the error. An interruption while Connected_Authorizing,
        // for example, still becomes OutOfRange or AuthorizationFailed unless an error was already
        // stored.
        switch (stateBefore) {
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
                // The state machine already returned to idle before this callback ran
                return;

            case Connected_StartingInitializationTask:
                // Nothing was read yet, so the link is dropped directly and onDisconnected chooses
                // the error.
                disconnectByDroppingConnection();
                break;

            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
                if (getConnectionError == null) {
                    getConnectionError = GetConnectionError.BluetoothGattService;
                }
                disconnectByDroppingConnection();
                break;

            case Connected_Authorizing:
                if (getConnectionError == null) {
                    // A BluetoothConnectionException while authorizing is reported as OutOfRange;
                    // any other exception, including BluetoothMessagingException from the keypad,
                    // is reported as AuthorizationFailed.
                    if (e instanceof BluetoothConnectionException) {
                        getConnectionError = GetConnectionError.OutOfRange;
                    } else {
                        getConnectionError = GetConnectionError.AuthorizationFailed;
                    }
                }
                // The task's catch has already set initializationTask to null, so disconnect's
                // Connected_Authorizing branch drops the link directly instead of trying to cancel
                // the task.
                disconnect(getConnectionError);
                break;

            default:
                LOG.warn("Unhandled state {} inside InitializationTask exception handler",
                        stateBefore);
                disconnect(getConnectionError);
                break;
        }
    }

    // --------------------------------
    // endregion Finishing tasks
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // region Connection state
    // ------------------------------------------------------------------------

    private synchronized void connectToBluetoothAddress(String bluetoothAddress,
                                                        ScanOptions scanOptions) {
        // Enters Connecting and clears the previous lock objects before asking the BLE manager to
        // connect. Progress then arrives through the ConnectCallback below and notifications
        // through dataCallback.
        LOG.info("Connecting to Bluetooth device address = {}", bluetoothAddress);
        setState(State.Connecting);

        augustConnection = null;
        augustAgent = null;

        augustBluetoothManager.connect(bluetoothAddress,
                scanOptions.toServiceUuids(),
                new ConnectCallback() {
            @Override
            public void connected() {
                // Connected_StartingInitializationTask is the only state from which each task's
                // first guarded transition succeeds.
                setState(State.Connected_StartingInitializationTask);
                // Start the InitializationTask using another thread so the callback can
                // return quickly
                switch (getConnectionOptions.getConnectionOptions.peripheralType) {
                    case Lock:
                        // The lock type comes from the caller's ConnectionOptions and is passed on
                        // to the agent the task builds.
                        initializationTask = new AugustBluetoothManager.LockInitializationTask(getConnectionOptions.lockType);
                        break;

                    case Keypad:
                        initializationTask = new AugustBluetoothManager.KeypadInitializationTask();
                        break;

                    default:
                        LOG.error("Unrecognized peripheralType {} inside onServicesDiscovered",
                                getConnectionOptions.getConnectionOptions.peripheralType);
                        // Without a known peripheral type there is no task to run, so the
                        // callbacks fail with LogicError and the link stays in this state.
                        onGetConnectionFailed(GetConnectionError.LogicError);
                        return;
                }

                // The task waits on latches for GATT reads and on the handshake, so it runs off
                // the callback thread to let the callback return immediately.
                ThreadUtil.runNowInBackground(initializationTask);
            }

            @Override
            public void disconnected() {
                // Routes through the same handler as other link drops, so the current phase
                // decides the cleanup.
                onConnectionStateChangeMainThread(AugustBleManager.State.DISCONNECTED);
            }

            @Override
            public void fail() {
                // Reuses whatever error is already stored. While Connecting, disconnect cancels
                // its runnables and drops the link.
                disconnect(getConnectionError);
            }

        }
        , dataCallback
        );
    }

    // --------------------------------
    // endregion Connection state
    // ------------------------------------------------------------------------

    private synchronized void connectToPeripheral(PeripheralInfo.PeripheralType peripheralType,
                                                  String peripheralId) {
        // Used when no address is cached. The scanning state is set first because scanUnchecked
        // throws IllegalStateException in any state that is not a scan state.
        switch (peripheralType) {
            case Lock:
                setState(State.Scanning_ForLockId);
                scanUnchecked(new ScanOptions.ConnectToLockId(peripheralId));
                break;

            case Keypad:
                setState(State.Scanning_ForKeypadSerial);
                scanUnchecked(new ScanOptions.ConnectToKeypadSerial(peripheralId));
                break;

            default:
                LOG.error("Unrecognized peripheralType {} inside connectToPeripheral",
                        peripheralType);
                // An unknown type fails the callbacks with LogicError without starting any scan.
                onGetConnectionFailed(GetConnectionError.LogicError);
        }
    }

    /**
     * Wraps the callback so it can be posted to the main thread. A null set tells the caller the
     * scan failed or was refused.
     */
    private Runnable getScanFinishedRunnable(ScanFinishedCallback scanFinishedCallback,
                                             SortedSet<AugustScanResult> scanResults) {
        return () -> {
            scanFinishedCallback.onScanFinished(scanResults);
        };
    }

    // ------------------------------------------------------------------------
    // region Scanning
    // ------------------------------------------------------------------------
    private synchronized void onAugustScanFailed() {
        // Ends any scan. It resets the state first so the checks below see BluetoothDisabled or
        // Idle_BluetoothEnabled, then reports through the callback type that matches the scan
        // options.
        LOG.warn("Scan failed with option {}", scanOptions);

        resetState();

        if (scanOptions instanceof ScanOptions.AllDevices) {
            ScanOptions.AllDevices allDevices = (ScanOptions.AllDevices) scanOptions;
            // A failed device scan reports null instead of partial results.
            ThreadUtil.runNowOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));

        } else if (scanOptions instanceof ScanOptions.ConnectToBluetoothAddress
                || scanOptions instanceof ScanOptions.ConnectToLockId
                || scanOptions instanceof ScanOptions.ConnectToKeypadSerial) {

            // Notify caller
            switch (state) {
                // After the reset, a powered-off adapter means BluetoothManagerState and an
                // enabled one means the scanner itself failed (AndroidSdk). A state still held by
                // ProhibitingConnections falls to the default branch.
                case BluetoothDisabled:
                    onGetConnectionFailed(GetConnectionError.BluetoothManagerState);
                    break;

                case Idle_BluetoothEnabled:
                    onGetConnectionFailed(GetConnectionError.AndroidSdk);
                    break;

                default:
                    LOG.warn("Unexpected state {} inside onScanFailed", state);
                    onGetConnectionFailed(GetConnectionError.BluetoothManagerState);
                    break;
            }

        } else {
            LOG.error("Unrecognized scanOptions {} inside onScanFailed", scanOptions);
        }
    }

    /**
     * Handles one scan result under the manager lock. An AllDevices scan collects results; the
     * connect scans look for their target, cache its address, stop scanning and connect.
     */
    private synchronized void onAugustScanFound(final AugustScanResult scanResult) {
        LOG.debug(scanResult.toString());

        // Results may still arrive after the scan was cancelled or when they were already queued up
        switch (state) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                break;

            default:
                LOG.debug("onScanFoundAugustDevice called in state {}. This typically occurs when we "
                        + "have a bunch of scan results queued up to be processed or if Android fails "
                        + "to honor our request to cancel the scan. The scan result will be ignored",
                        state);
                return;
        }

        // Results are collected but not delivered until the timeout handler reports the whole
        // scan.
        if (scanOptions instanceof ScanOptions.AllDevices) {
            scanResults.add(scanResult);

        } else if (scanOptions instanceof ScanOptions.ConnectToLockId) {
            ScanOptions.ConnectToLockId scanToLockId = (ScanOptions.ConnectToLockId) scanOptions;
            // The lockId comparison is case-sensitive, so the scan result must carry the lock id
            // in the same form as the stored options.
            if (scanToLockId.lockId.equals(scanResult.getLockId())) {

                String sanitizedAddress = scanResult.device.getAddress().toUpperCase(Locale.ROOT);
                LOG.info("Scanning found the desired lockId {} at address {}", scanToLockId.lockId,
                        sanitizedAddress);


                // The found address is cached upper-cased, so the next getConnection for this lock
                // can connect directly without scanning.
                LockInfo lockInfo = PeripheralInfoCache.getInstance().getLockInfo(
                        scanToLockId.lockId);
                if (lockInfo == null) {
                    lockInfo = new LockInfo(scanToLockId.lockId);
                }
                lockInfo.setBluetoothAddress(sanitizedAddress);

                PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo);



                // The scan stops before connecting. connectToBluetoothAddress then moves the state
                // to Connecting, and the state check above drops any results still queued.
                cancelScanUnchecked();

                connectToBluetoothAddress(scanResult.device.getAddress().toUpperCase(Locale.ROOT),
                        scanOptions);

            }
        } else if (scanOptions instanceof ScanOptions.ConnectToKeypadSerial) {
            ScanOptions.ConnectToKeypadSerial scanToKeypadSerial =
                    (ScanOptions.ConnectToKeypadSerial) scanOptions;
            // Same flow as the lock branch, keyed by the keypad's serial number instead of the
            // lock id.
            if (scanToKeypadSerial.serialNumber.equals(scanResult.getKeypadSerialNumber())) {

                String sanitizedAddress = scanResult.device.getAddress().toUpperCase(Locale.ROOT);
                LOG.info("Scanning found the desired keypad {} at address {}",
                        scanToKeypadSerial.serialNumber, sanitizedAddress);

                KeypadInfo keypadInfo = PeripheralInfoCache.getInstance().getKeypadInfo(
                        scanToKeypadSerial.serialNumber);
                if (keypadInfo == null) {
                    keypadInfo = new KeypadInfo(scanToKeypadSerial.serialNumber);
                }
                keypadInfo.setBluetoothAddress(sanitizedAddress);

                PeripheralInfoCache.getInstance().putPeripheralInfo(keypadInfo);

                cancelScanUnchecked();

                connectToBluetoothAddress(scanResult.device.getAddress().toUpperCase(Locale.ROOT),
                        scanOptions);
            }
        } else if (scanOptions instanceof ScanOptions.ConnectToBluetoothAddress) {
            // A pending retry means this scan already found the address busy. Results that arrive
            // before the retry starts are ignored.
            if (scanLaterRunnable != null) {
                LOG.debug("Since we already have a scanLaterRunnable, it appears that this was just "
                        + "a late scan result. Ignoring it");
                return;
            }

            ScanOptions.ConnectToBluetoothAddress scanToMacAddress =
                    (ScanOptions.ConnectToBluetoothAddress) scanOptions;
            String scannedBluetoothAddress =
                    scanResult.device.getAddress().toUpperCase(Locale.ROOT);
            // The scanned address is upper-cased before comparing, because cached addresses are
            // stored upper-cased.
            if (scanToMacAddress.bluetoothAddress.equals(scannedBluetoothAddress)) {
                LOG.info("Scanning found the desired bluetooth address {}",
                        scanToMacAddress.bluetoothAddress);

                // The scan stops before the connectable check, because the device has been found
                // either way.
                cancelScanUnchecked();

                // Let's check if it can connect
                if (scanResult.isConnectable()) {
                    // The cached address may belong to a different lock than the one we want
                    String connectToLockId = scanResult.getLockId();
                    // The address came from the cache, so the device answering at it must carry
                    // the lock id being requested. On a mismatch the stale cache entry is removed
                    // and the attempt fails with OutOfRange. The next getConnection for that lock
                    // then finds no cached address and scans by lock id.
                    if (!currentPeripheralId.equals(connectToLockId)) {
                        LOG.error("The scan shows that Bluetooth address {} corresponds to lockId = "
                                        + "{}, but currentPeripheralId = {}. This means that "
                                        + "PeripheralInfoCache was incorrect when kicking off the scan",
                                scanToMacAddress.bluetoothAddress, connectToLockId,
                                currentPeripheralId);
                        PeripheralInfoCache.getInstance().removePeripheralId(currentPeripheralId);
                        resetState();
                        onGetConnectionFailed(GetConnectionError.OutOfRange);
                    } else {

                        LOG.info("Peripheral with lockId = {} address = {} is now connectable.",
                                connectToLockId, scannedBluetoothAddress);
                        connectToBluetoothAddress(scanResult.device.getAddress().toUpperCase(Locale.ROOT),
                                scanOptions);
                    }
                } else {
                    LOG.info("The scan record shows that Bluetooth address {} is not connectable (in"
                            + " use by another phone). Waiting a little and then starting another"
                            + " scan.", scannedBluetoothAddress);

                    // A non-connectable advertisement means the lock is busy. The machine waits in
                    // Scanning_LockInUse and retries the same address scan after 500 ms.
                    setState(State.Scanning_LockInUse);
                    scanLaterRunnable = () -> {
                        synchronized (AugustBluetoothManager.this) {
                            scanLaterRunnable = null;
                            // The retry runs only if nothing moved the state on during the delay.
                            // A disconnect or cancelScan in between makes it do nothing.
                            if (getState() == State.Scanning_LockInUse) {
                                LOG.info("Starting scan after short delay");
                                scanUnchecked(scanToMacAddress);
                            } else {
                                LOG.warn("ScanLaterRunnable was executed in state {}. This has no "
                                + "effect. It appears that the runnable was not cancelled correct"
                                + "ly", getState());
                            }
                        }
                    };

                    ThreadUtil.runLaterOnMainThread(scanLaterRunnable, 500L);
                }
            }
        } else {
            LOG.warn("Unrecognized scanOptions {} inside onScanFoundAugustDevice", scanOptions);
        }
    }

    /**
     * Ends a scan when its time limit passes. A timeout that arrives after the scan was cancelled
     * or completed finds a non-scan state and is ignored.
     */
    private synchronized void onAugustScanTimeout() {
        switch (getState()) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                break;

            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                break;

            default:
                LOG.warn("Ignoring Bluetooth scan timeout because state = {}", getState());
                return;
        }

        LOG.info("Finished Bluetooth scan after timeout = {}ms", scanOptions.scanTimeoutMs);
        // The reset happens before any callback, so a callback that starts another scan or
        // connection finds the manager idle.
        resetState();

        if (scanOptions instanceof ScanOptions.AllDevices) {
            ScanOptions.AllDevices allDevices = (ScanOptions.AllDevices) scanOptions;
            // The collected results are copied into a sorted set before the callback runs, so a
            // later scan's new HashSet does not affect them.
            SortedSet<AugustScanResult> sortedScanResults = new TreeSet<>(scanResults);
            ThreadUtil.runNowOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, sortedScanResults));

        } else if (scanOptions instanceof ScanOptions.ConnectToLockId) {
            LOG.info("Could not find lockId {} when scanning.  It may be out of range, or it might "
                            + "be in use.",
                    ((ScanOptions.ConnectToLockId) scanOptions).lockId);
            // Not finding a lock id or keypad serial before the timeout is reported as OutOfRange,
            // as is not finding a cached address.
            onGetConnectionFailed(GetConnectionError.OutOfRange);

        } else if (scanOptions instanceof ScanOptions.ConnectToBluetoothAddress) {
            LOG.info("Could not find bluetoothAddress {} when scanning. LockId {} is out of range",
                    ((ScanOptions.ConnectToBluetoothAddress) scanOptions).bluetoothAddress,
                    currentPeripheralId);
            onGetConnectionFailed(GetConnectionError.OutOfRange);

        } else if (scanOptions instanceof ScanOptions.ConnectToKeypadSerial) {
            LOG.info("Could not find keypad with serial {} when scanning. Keypad is out of range",
                    ((ScanOptions.ConnectToKeypadSerial) scanOptions).serialNumber);
            onGetConnectionFailed(GetConnectionError.OutOfRange);

        } else {
            LOG.warn("Unrecognized scanOptions {} inside onScanTimeout", scanOptions);
        }
    }

    /**
     * Starts the platform scan for the given options. The caller must already have set a scan
     * state; any other state throws IllegalStateException.
     */
    private synchronized void scanUnchecked(ScanOptions scanOptions) {
        switch (state) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                break;

            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                break;

            default:
                throw new IllegalStateException(String.format("scanUnchecked can't be called in "
                        + "state = %s", state));
        }
        LOG.info("Starting scan with options {}", scanOptions);
        // The options and a fresh result set are stored before scanning starts, so the result
        // callback can read them as soon as results arrive.
        this.scanOptions = scanOptions;
        scanResults = new HashSet<>();

        LOG.info("Android SDK version = {}.  Scanning with BluetoothLeScanner",
                Build.VERSION.SDK_INT);
        // If no scanner is available, the same failure path as a scan error runs: the state resets
        // and the waiting callers are notified.
        if (!getAugustBleScanner().isScannerEnabled()) {
            LOG.warn("scan failed to get BluetoothLeScanner");
            onAugustScanFailed();
            return;
        }

        // Each scanner callback takes the manager lock (the timeout through the synchronized
        // handler), because the scanner may call back on another thread.
        OnScanResult onScanResult = new OnScanResult() {
            @Override
            public void onScanFailed(int errorCode) {
                synchronized (AugustBluetoothManager.this) {
                    LOG.warn("Scan failed with errorCode = {}",
                            AugustBleScannerBase.getStringScanErrorCode(errorCode));
                    // The scanner is stopped before the failure is handled, so no further results
                    // for this scan reach onAugustScanFound.
                    getAugustBleScanner().stopScan(this);
                    onAugustScanFailed();
                }
            }

            @Override
            public void onScanResult(AugustScanResult scanResult) {
                synchronized (AugustBluetoothManager.this) {
                    onAugustScanFound(scanResult);
                }
            }

            @Override
            public void onScanTimeout() {
                getAugustBleScanner().stopScan(this);
                onAugustScanTimeout();
            }

        };

        AugustBleScanner augustBleScanner = getAugustBleScanner();
        // The timeout is set before starting; onScanTimeout then stops the scanner and finishes
        // the scan.
        augustBleScanner.setScanTimeoutMs(scanOptions.scanTimeoutMs);
        augustBleScanner.startScan(scanOptions.toUuids(), onScanResult);
    }

    public synchronized void addListener(Listener listener) {
        // Adding the same listener twice has no effect, because the listeners field is a set.
        listeners.add(listener);
    }

    /**
     * Stops the scanner in every state, then resets the state only when a scan was actually
     * running. Outside the scan states it returns after logging, and the state is left unchanged.
     */
    public synchronized void cancelScan() {
        cancelScanUnchecked();

        switch (state) {
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                break;

            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                break;

            case Disconnecting:
                // While Disconnecting, the only scan that can be pending is the queued scan-all.
                // Removing its listener cancels it, and its scanFinishedCallback is not called.
                if (nextScanListener != null) {
                    LOG.info("cancelScan called before we even started scanning. The "
                            + "nextScanListener will be removed");
                    removeListener(nextScanListener);
                    nextScanListener = null;
                    return;

                }
                LOG.warn("cancelScan called when AugustBluetoothManager is in state {} and no "
                        + "scan is pending. This call is ignored", state);
                return;

            default:
                LOG.warn("cancelScan called when AugustBluetoothManager is in state "
                        + "{}.  This call is ignored", state);
                return;
        }

        resetState();
    }

    // --------------------------------
    // endregion Scanning
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // region Disconnecting
    // ------------------------------------------------------------------------
    public void disable() {
        // Sets BluetoothDisabled before asking the BLE manager to disable, so getConnection and
        // scanForDevices refuse new work from that point.
        setState(State.BluetoothDisabled);
        augustBluetoothManager.disable();
    }

    /**
     * Tears down the current connection attempt or connection, remembering the reason as the
     * getConnectionError.
     */
    synchronized void disconnect(GetConnectionError reason) {
        // Starts tearing down the current scan, connection attempt or connection. States that hold
        // nothing to tear down return at once, and the stored error stays unchanged for them.
        LOG.info("inside disconnect, state is {}",state);
        switch (state) {
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
                LOG.warn("Disconnect called while AugustBluetoothManager is already in state {}. "
                        + "This duplicate call will be ignored", state);
                return;

            case Disconnecting:
            case ProhibitingConnections:
            case Uninitialized:
                LOG.warn("Disconnect called while AugustBluetoothManager is already in state {}. "
                        + "This duplicate call will be ignored", state);
                return;

            default:
                break;
        }

        // The reason is stored even when it is null. onDisconnected then picks a phase-based
        // default.
        getConnectionError = reason;
        LOG.info("Disconnect called while in state {} with reason = {}", state, getConnectionError);
        LOG.info("inside disconnect, cancel disconnectTimeout for object: {}" , disconnectTimeout);
        // A pending delayed disconnect is cancelled so it cannot call disconnect again after this
        // one.
        ThreadUtil.cancel(disconnectTimeout);
        disconnectTimeout = null;

        switch (state) {
            case Connecting:
                LOG.debug("The connection attempt to lockId '{}' will be cancelled",
                        currentPeripheralId);
                ThreadUtil.cancel(connectGattRunnable);
                ThreadUtil.cancel(connectTimeout);
                disconnectByDroppingConnection();
                break;

            // A scan has no GATT link to drop. Passing briefly through Disconnecting before
            // resetting lets a listener queued by addListenerToConnectAfterDisconnect see the move
            // from Disconnecting to Idle_BluetoothEnabled and start its connection.
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                // The Bluetooth connection never finished being established so there's nothing to drop
                stateBeforeDisconnecting = state;
                setState(State.Disconnecting);
                cancelScanUnchecked();
                resetState();
                break;

            case Connected_StartingInitializationTask:
                // The link is dropped first, then the task that has not started yet is cancelled,
                // so it cannot begin reading from a link that is going away.
                disconnectByDroppingConnection();
                LOG.debug("The initializationTask for lockId '{}' will be cancelled before it starts",
                        currentPeripheralId);
                ThreadUtil.cancel(initializationTask);
                break;

            // For these phases a running task is interrupted and its failure handler finishes the
            // teardown. With no task left, the link is dropped directly.
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                // Interrupt the initialization thread; finishing the disconnect will occur in
                // onInitializationTaskFailed
                if (initializationTask != null) {
                    LOG.debug("The initializationTask for lockId '{}' will be interrupted",
                            currentPeripheralId);
                    ThreadUtil.cancel(initializationTask);
                } else {
                    disconnectByDroppingConnection();
                }
                break;

            // An authorized lock goes through disconnectBySendingCommand; a keypad or an unknown
            // type drops the link.
            case Connected_Authorized:
                LOG.info("inside disconnect, getConnectionOptions.peripheralType: {}", getConnectionOptions.getConnectionOptions.peripheralType);
                switch (getConnectionOptions.getConnectionOptions.peripheralType) {
                    case Lock:
                        disconnectBySendingCommand();
                        return;

                    case Keypad:
                        disconnectByDroppingConnection();
                        return;

                    default:
                        LOG.warn("Unrecognized peripheralType {} inside onCharacteristicChanged",
                                getConnectionOptions.getConnectionOptions.peripheralType);
                        disconnectByDroppingConnection();
                        return;
                }

            default:
                LOG.error("Unhandled state {} inside disconnect", state);
                break;
        }
    }

    /**
     * Enters Disconnecting, closes GATT and posts a 500 ms fallback that completes the disconnect
     * if the platform never reports it.
     */
    private synchronized void disconnectByDroppingConnection() {
        // A repeated call while already Disconnecting keeps the phase recorded by the first call.
        if (state != State.Disconnecting) {
            stateBeforeDisconnecting = state;
        }
        setState(State.Disconnecting);

        LOG.info("Dropping the connection to lockId '{}'", currentPeripheralId);

        close();

        // Don't wait forever for the disconnected callback
        disconnectingRunnable = () -> {
            synchronized (AugustBluetoothManager.this) {
                if (getState() == State.Disconnecting) {
                    LOG.info("It's been {}ms since we tried to disconnect using BluetoothGatt. "
                            + "Now completing the disconnect", 500);
                    onDisconnected();
                } else {
                    LOG.warn("Unexpected state {} inside disconnectingRunnable. This call will be "
                            + "ignored", getState());
                }
            }
        };
        // If the disconnected event arrives first, onDisconnected cancels this runnable and the
        // state leaves Disconnecting, so a late run only logs.
        ThreadUtil.runLaterOnMainThread(disconnectingRunnable, 500L);
    }

    /**
     * For peripherals that want the consumer to initiate the disconnect
     */
    private synchronized void disconnectBySendingCommand() {
        // Records the phase and enters Disconnecting the same way disconnectByDroppingConnection
        // does, then hands the teardown to disconnectByDroppingConnection.
        if (state != State.Disconnecting) {
            stateBeforeDisconnecting = state;
        }
        setState(State.Disconnecting);

        LOG.debug("Sending disconnect command to peripheral '{}'", currentPeripheralId);

        try {
            switch (getConnectionOptions.getConnectionOptions.peripheralType) {
                case Lock:
                    LOG.info("disconnectBySendingCommand, sendDisconnect");
                    break;

                default:
                    break;
            }
            LOG.warn("Unrecognized peripheralType {} inside disconnectBySendingCommand. "
                            + "Falling back to dropping the connection",
                    getConnectionOptions.getConnectionOptions.peripheralType);
            disconnectByDroppingConnection();

        } catch (Exception e) {
            LOG.warn("Failed to send disconnect command.  Falling back to BluetoothGatt.disconnect()", e);

            ThreadUtil.cancel(disconnectCommandFailedRunnable);
            disconnectByDroppingConnection();
        }
    }

    // --------------------------------
    // endregion Disconnecting
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // region Consumer APIs
    // ------------------------------------------------------------------------
    public void enable() {
        // Sets Idle_BluetoothEnabled before asking the BLE manager to enable, so new requests are
        // accepted immediately.
        setState(State.Idle_BluetoothEnabled);
        augustBluetoothManager.enable();
    }

    /** Ends a prohibition started by {@link #prohibitConnections()}.  The handle must be the one
     * returned by that call. */
    public synchronized void endProhibition(Object handle) {
        // A call outside ProhibitingConnections is ignored. A call with any handle other than the
        // one from prohibitConnections throws IllegalArgumentException.
        if (state == State.ProhibitingConnections) {
            if (!prohibitConnectionsHandle.equals(handle)) {
                throw new IllegalArgumentException("endProhibition called with the wrong "
                        + "prohibitConnectionsHandle.  You need to use the same handle that was "
                        + "returned by prohibitConnections()");
            }

            LOG.info("endProhibition - Resuming normal Bluetooth operation");
            // Returns to whichever idle state matches the adapter's power at this moment.
            if (augustBluetoothManager.getOn()) {
                setState(State.Idle_BluetoothEnabled);
            } else {
                setState(State.BluetoothDisabled);
            }
        } else {
            LOG.warn("endProhibition called when in state {}.  This call will be ignored", state);
        }
    }

    @VisibleForTesting
    AugustBleScanner getAugustBleScanner() {
        return augustBluetoothManager.getAugustBleScanner();
    }

    /**
     * Requests a connection to a peripheral.  Every call must be paired with a call to
     * {@link #releaseConnection(String, GetConnectionCallback)} using the same callback.
     *
     * @param peripheralId The lockId of a lock or the serial number of a keypad
     * @param getConnectionOptions Control the connection options
     * @param getConnectionCallback This will be called either when the connection is ready or
     *                              if there's an error.
     */
    public synchronized void getConnection(String peripheralId,
                                           ConnectionOptions getConnectionOptions,
                                           GetConnectionCallback getConnectionCallback) {
        // Takes one reference to the peripheral's connection for this callback. The callback is
        // later called once with either a connection or an error. The current state decides
        // whether the call starts a connection, joins one, queues behind a disconnect or fails
        // right away.
        if (getConnectionCallback == null) {
            throw new IllegalArgumentException("getConnection requires that "
                    + "getConnectionCallback != null");

        }
        if (peripheralId == null) {
            throw new IllegalArgumentException("getConnection requires a peripheralId.  If you don't "
                    + "know what lock you're looking for, then use scanForDevices instead");

        }
        // The id is upper-cased so it matches cache keys, currentPeripheralId and the ids
        // releaseConnection compares against.
        String sanitizedPeripheralID = peripheralId.toUpperCase(Locale.ROOT);
        LOG.info("Starting GetConnection to peripheralId {} with options = {}", sanitizedPeripheralID, getConnectionOptions);
        LOG.info("getConnection in state:{}",state);
        switch (state) {
            case BluetoothDisabled:
                // If the adapter is actually on, then give it a try
                if (augustBluetoothManager.getOn()) {
                    // A stale disabled state with the adapter actually on is corrected without
                    // notifying listeners. The call then retries once, which takes the Idle
                    // branch.
                    this.state = State.Idle_BluetoothEnabled;
                    getConnection(peripheralId, getConnectionOptions, getConnectionCallback);
                } else {
                    LOG.warn("Can't getConnection because Bluetooth is Disabled.");
                    // Defer on the main thread so the callback occurs on the main thread whether
                    // we are in the same thread as the call or not
                    ThreadUtil.runLaterOnMainThread(() -> {
                        getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState);
                    });
                }
                return;

            // No callback is stored while connections are prohibited, so this request ends here
            // with BluetoothManagerState.
            case ProhibitingConnections:
                LOG.warn("Can't getConnection because prohibitConnections is currently blocking all "
                        + "Bluetooth activity.");
                // Defer on the main thread so the callback occurs on the main thread whether
                // we are in the same thread as the call or not
                ThreadUtil.runLaterOnMainThread(() -> getConnectionCallback.onGetConnectionFinished(null, GetConnectionError.BluetoothManagerState)
                );
                return;

            case Connecting:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            case Connected_Authorized:
                // The same peripheral is already in progress or connected, so this caller joins as
                // another reference and any pending delayed disconnect is cancelled.
                if (sanitizedPeripheralID.equals(currentPeripheralId)) {
                    // Another reference to the connection that is already in progress or established
                    connectionKeeper.add(getConnectionCallback);
                    LOG.info("getConnection to peripheralId {} called while we're already in state {} "
                                    + "for peripheralId {}. Adding callback to list (There are now {} "
                                    + "references to this connection)", sanitizedPeripheralID, state,
                            currentPeripheralId, connectionKeeper.size());
                    ThreadUtil.cancel(disconnectTimeout);

                    // Only an already authorized connection is reported at once. Otherwise the
                    // initialization task reports it to all references when it finishes, or the
                    // failure path does.
                    if (state.equals(State.Connected_Authorized)) {
                        final AugustBluetoothAgent finalGetConnection = augustAgent;
                        ThreadUtil.runLaterOnMainThread(() -> {
                            getConnectionCallback.onGetConnectionFinished(finalGetConnection, null);
                        });
                    }
                } else if (connectionKeeper.size() > 0) {
                    ThreadUtil.runLaterOnMainThread(() -> {
                        getConnectionCallback.onGetConnectionFinished(null,
                                        GetConnectionError.ConnectedToOtherPeripheral);
                        });
                    LOG.error("getConnection to peripheralId {} called while we're already in state {} "
                                    + "for peripheralId {} with {} references. Can't break the "
                                    + "existing connection.  Maybe you forgot to call "
                                    + "releaseConnection?", sanitizedPeripheralID, state, currentPeripheralId,
                            connectionKeeper.size());
                } else if (nextPeripheralId != null) {
                    LOG.warn("getConnection for peripheralId {} while we're in state {} for "
                                    + "peripheralId {} and nextPeripheralId = {}. It's unclear how "
                                    + "we ended up in this state, but it's not supported",
                            sanitizedPeripheralID, state,
                            currentPeripheralId, nextPeripheralId);
                    ThreadUtil.runLaterOnMainThread(() -> {
                        getConnectionCallback.onGetConnectionFinished(null,
                                GetConnectionError.ConnectedToOtherPeripheral);
                    });
                } else {
                    LOG.warn("getConnection for peripheralId {}, but we're in state {} for peripheralId "
                            + "{} with {} references. Disconnecting from old peripheral and "
                            + "connecting to new one", sanitizedPeripheralID, state,
                            currentPeripheralId, connectionKeeper.size());

                    ThreadUtil.cancel(disconnectTimeout);

                    LOG.info("We'll try to connect to peripheralId {} once the disconnect is "
                            + "complete", sanitizedPeripheralID);

                    addListenerToConnectAfterDisconnect(sanitizedPeripheralID, getConnectionOptions,
                            getConnectionCallback);

                    disconnect(GetConnectionError.Canceled);
                }
                return;

            // A scan for all devices must finish or be cancelled first, because both use the
            // single scanner.
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                LOG.warn("Can't getConnection because scanForDevices is already in progress. "
                        + "Wait for the previous scan to finish or call cancelScan");

                ThreadUtil.runLaterOnMainThread(() -> {
                    getConnectionCallback.onGetConnectionFinished(null,
                            GetConnectionError.BluetoothManagerState);
                    });
                return;

            case Disconnecting: {
                LOG.info("getConnection for peripheralId {} while disconnect is in progress from "
                        + "peripheralId {}.", sanitizedPeripheralID, currentPeripheralId);

                // Only one peripheral can be queued. The first request queues it, later requests
                // for the same id join its queue, and requests for any other id fail with
                // ConnectedToOtherPeripheral.
                if (nextPeripheralId == null) {
                    LOG.info("We'll try to connect to peripheralId {} once the disconnect is "
                            + "complete", sanitizedPeripheralID);
                    addListenerToConnectAfterDisconnect(sanitizedPeripheralID, getConnectionOptions,
                            getConnectionCallback);
                } else {
                    LOG.info("We are already planning to connect to {} once the disconnect is "
                            + "complete", nextPeripheralId);
                    if (sanitizedPeripheralID.equals(nextPeripheralId)) {
                        LOG.info("getConnection is for the same nextPeripheralId. Adding it to the "
                                + "list of callbacks");
                        nextConnectionKeeper.add(getConnectionCallback);
                    } else {
                        LOG.error(String.format("Can't getConnection to %1$s because we're already "
                                        + "disconnecting from %2$s and scheduled to getConnection to "
                                        + "%3$s. In order to getConnection to %1$s, you first need to "
                                        + "cancel the getConnection to %3$s", sanitizedPeripheralID,
                                currentPeripheralId, nextPeripheralId));
                        ThreadUtil.runLaterOnMainThread(() -> {
                            getConnectionCallback.onGetConnectionFinished(null,
                                    GetConnectionError.ConnectedToOtherPeripheral);
                        });
                    }
                }
            }
            return;

            case Idle_BluetoothEnabled: {
                // Any references left from a previous attempt are dropped before this caller
                // becomes the first holder.
                connectionKeeper.clear();
                // Happy path!
                getConnectionError = null;

                // The options and id are stored before connecting because scan results, the
                // connect callbacks and the initialization tasks read them.
                this.getConnectionOptions = getConnectionOptions;
                connectionKeeper.add(getConnectionCallback);
                currentPeripheralId = sanitizedPeripheralID;

                String bluetoothAddress = null;
                PeripheralInfo peripheralInfo =
                        PeripheralInfoCache.getInstance().getPeripheralInfo(sanitizedPeripheralID);
                // The cache decides the route: a known address connects directly, anything else
                // scans first.
                if (peripheralInfo != null) {
                    bluetoothAddress = peripheralInfo.getBluetoothAddress();
                }

                // A missing address, an empty one or the literal text "null" in any case is
                // treated as unknown and triggers a scan.
                if (bluetoothAddress == null || bluetoothAddress.isEmpty() ||
                        bluetoothAddress.equalsIgnoreCase("null")) {
                    LOG.warn("This phone does not know the Bluetooth address for peripheral {}."
                            + "  We'll need to scan for it.", sanitizedPeripheralID);

                    connectToPeripheral(getConnectionOptions.getConnectionOptions.peripheralType,
                        sanitizedPeripheralID);
                } else {
                    LOG.info("Found cached Bluetooth address {} for peripheralId {}", bluetoothAddress,
                            sanitizedPeripheralID);

                    // The options passed along supply the service UUIDs for the connect: address
                    // options for a lock, serial options built from the id for a keypad.
                    ScanOptions scanOptions =  this.getConnectionOptions.getConnectionOptions.peripheralType == PeripheralInfo.PeripheralType.Lock
                        ? new ScanOptions.ConnectToBluetoothAddress(bluetoothAddress)
                        :  new ScanOptions.ConnectToKeypadSerial(currentPeripheralId);
                    connectToBluetoothAddress(bluetoothAddress, scanOptions);
                }
            }
            return;

            // Reached in Uninitialized and any state not listed, and reported as
            // BluetoothManagerState.
            default: {
                LOG.error("Unhandled state {} inside getConnection", state);
                ThreadUtil.runLaterOnMainThread(() -> {
                    getConnectionCallback.onGetConnectionFinished(null,
                            GetConnectionError.BluetoothManagerState);
                    });
                return;
            }
        }
    }

    /**
     * Retrieve the current phase of the state machine.
     */
    public synchronized State getState() {
        return state;
    }

    /**
     * Reads the recorded phase without the manager lock. It returns null when no phase is
     * recorded.
     */
    public State getStateBeforeDisconnecting() {
        return stateBeforeDisconnecting;
    }

    /**
     * Stops any scan, connection attempt or connection, then blocks all Bluetooth work until
     * endProhibition is called with the returned handle. Each successful call returns a new
     * Object.
     */
    public synchronized Object prohibitConnections() {
        LOG.warn("prohibitConnections - This will prevent any Bluetooth operations until "
                + "endProhibition is called");
        switch (state) {
            case BluetoothDisabled:
            case Disconnecting:
            case Idle_BluetoothEnabled:
            case Uninitialized:
                // Nothing to release
                break;

            case ProhibitingConnections:
                LOG.warn("Can't prohibitConnections because we're already in state {}", state);
                // A second prohibition is refused with null, so only the first handle can end it.
                return null;

            case Connecting:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
                // Attempts still being set up are cancelled with Canceled, so their callbacks fail
                // with that reason.
                disconnect(GetConnectionError.Canceled);
                break;

            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                // cancelScan stops the scan and resets to idle before the state below is applied.
                cancelScan();
                break;

            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                cancelScan();
                break;

            case Connected_Authorizing:
            case Connected_Authorized:
                // A running task is cancelled first. The disconnect then records
                // BluetoothManagerState as the reason.
                if (initializationTask != null) {
                    ThreadUtil.cancel(initializationTask);
                }
                disconnect(GetConnectionError.BluetoothManagerState);
                break;

            default:
                LOG.error("Unhandled state %s inside prohibitConnections", state);
                return null;
        }

        // ProhibitingConnections is set even when a disconnect is still in progress. resetState
        // returns early in this state, so the later onDisconnected does not leave it.
        setState(State.ProhibitingConnections);
        return (prohibitConnectionsHandle = new Object());
    }

    /**
     * Reads the firmware characteristic on the BLE executor and blocks the calling thread until
     * the read callback has run. The sanitized text goes into the shared static, which is
     * returned. If the wait is interrupted, the previous value is returned.
     */
    public synchronized String readBleVersionFromLock() {

        // Use an atomic boolean to update it because this command
        // is executed in another thread
        final AtomicBoolean mtuSet = new AtomicBoolean();


        ThreadUtil.runNowOnBleExecutorBlocking(()-> {

            final CountDownLatch nameCountDownLatch = new CountDownLatch(1);

            this.augustBluetoothManager.read(
                    new ServiceUUID.ServicePair(
                            FeatureFlagPanelUiEvent.SERVICE_UUID,
                            FeatureFlagPanelUiEvent.FIRMWARE_UUID, ServiceUUID.ServiceType.READ),

                    (value) -> {

                        // The raw characteristic text goes through fixFirmwareVersion before it is
                        // stored, so only letters, digits and dots are kept.
                        bleFwVersion = fixFirmwareVersion(value);
                        mtuSet.set(true);
                        nameCountDownLatch.countDown();
                    });


            try {
                nameCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, "refreshAndroidBluetoothCache");




        return bleFwVersion;
    }

    public synchronized void removeListener(Listener listener) {
        // Removing a listener that is not registered has no effect.
        listeners.remove(listener);
    }

    @VisibleForTesting
    synchronized void resetState() {
        if (state == State.ProhibitingConnections) {
            return;
        }

        if (augustBluetoothManager.getOn()) {
            setState(State.Idle_BluetoothEnabled);
        } else {
            setState(State.BluetoothDisabled);
        }
    }

    /**
     * Scans for the given Bluetooth address, reporting to onScanResult.  Fails with error code -1
     * if the manager is not idle.
     */
    @UiThread
    public synchronized void scanForAuLock(final String bluetoothAddress,
                                    final @Nullable OnScanResult onScanResult) {
        // With no scanner available the state is reset and onScanResult is not called.
        if (!getAugustBleScanner().isScannerEnabled()) {
            resetState();
            return;
        }

        // A scan already running for this callback is stopped before a new one is considered.
        if (getAugustBleScanner().isScanning(onScanResult)) {
            // Stop scanning
            cancelScanUnchecked();
        }

        // You're not allowed to start another scanning until the current scan is finished
        if (state != State.Idle_BluetoothEnabled) {
            // The -1 error code means the manager was busy, as distinct from error codes the
            // scanner reports.
            if (onScanResult != null) {
                onScanResult.onScanFailed(-1);
            }
            return;
        }

        // Results of this scan go to the caller's onScanResult, not to onAugustScanFound, so they
        // never trigger a connect from this class.
        setState(State.Scanning_ForBluetoothAddress);
        getAugustBleScanner().startScan(bluetoothAddress, onScanResult);
    }

    /**
     * Scan for nearby devices.  Only {@link ScanOptions.AllDevices} options are allowed.
     */
    public synchronized void scanForDevices(ScanOptions scanOptions) {
        // Only AllDevices options are accepted. Null or any other options type throws
        // IllegalArgumentException before the state is examined.
        if (scanOptions == null) {
            throw new IllegalArgumentException("scanForDevices requires that scanOptions != null");
        } else if (scanOptions instanceof ScanOptions.AllDevices == false) {
            throw new IllegalArgumentException(String.format("scanOptions of type %s are not allowed",
                    scanOptions.getClass()));
        }
        ScanOptions.AllDevices allDevices = (ScanOptions.AllDevices) scanOptions;
        LOG.info("scanForDevices:state is {}",state);
        // In every refusal branch the callback is posted a null result set instead of an exception
        // being thrown.
        switch (state) {
            case BluetoothDisabled:
                LOG.error("Can't scan because Bluetooth is Disabled.");
                ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));
                break;

            case ProhibitingConnections:
                LOG.error("Can't scan because prohibitConnections is currently blocking all "
                        + "Bluetooth connections.");
                ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));
                break;

            case Connecting:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            case Connected_Authorized:
                // A connection that still has holders blocks the scan. A connection nobody holds
                // is disconnected with Canceled and the scan is queued to start once Disconnecting
                // ends.
                if (connectionKeeper.size() > 0) {
                    LOG.error("Can't scan because Bluetooth is in state {} for peripheralId {} "
                                    + "with {} references. You need to call releaseConnection() "
                                    + "first.", state, currentPeripheralId,
                            connectionKeeper.size());
                    ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));

                } else {
                    LOG.info("We want to scanForDevices, but Bluetooth is in state {} for "
                            + "peripheralId {} with {} references. We'll disconnect and "
                            + "then start the scan", state, currentPeripheralId,
                            connectionKeeper.size());

                    ThreadUtil.cancel(disconnectTimeout);

                    addListenerToScanAfterDisconnect(scanOptions);
                    // Drop the current Bluetooth connection
                    disconnect(GetConnectionError.Canceled);
                }
                break;

            case Scanning_AllLocks:
            case Scanning_AllKeypads:
                LOG.error("Can't scan because Bluetooth is already in state {}. You need to call"
                        + " cancelScan() first. Or just wait for the previous scan to finish",
                        state);

                ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));
                break;

            case Disconnecting:
                // Only one scan can wait for the disconnect, so a second request is refused with a
                // null result set.
                if (nextScanListener == null) {
                    LOG.info("We want to scanForDevices, but Bluetooth is in state {} for "
                            + "peripheralId {}. We'll start the scan once the disconnect is "
                            + "complete", state, currentPeripheralId);
                    addListenerToScanAfterDisconnect(scanOptions);
                } else {
                    LOG.error("Can't start another scan because there's already a scan scheduled to "
                                    + "start after we finish Disconnecting from peripheralId {}. ",
                            currentPeripheralId);
                    ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));
                }
                break;

            case Idle_BluetoothEnabled:
                // The scan state is set from the options subclass before scanUnchecked, which
                // requires a scan state. An AllDevices object that is neither AllLocks nor
                // AllKeypads throws IllegalArgumentException.
                if (scanOptions instanceof ScanOptions.AllLocks == true) {
                    setState(State.Scanning_AllLocks);
                } else if (scanOptions instanceof ScanOptions.AllKeypads == true) {
                    setState(State.Scanning_AllKeypads);
                } else {
                    throw new IllegalArgumentException(String.format("scanOptions of type %s are not "
                            + "allowed", scanOptions.getClass()));
                }

                scanUnchecked(scanOptions);
                break;

            default: {
                LOG.error("Unhandled state {} inside scanForDevices", state);
                ThreadUtil.runLaterOnMainThread(getScanFinishedRunnable(allDevices.scanFinishedCallback, null));
            }
            break;
        }
    }

    /**
     * Requests an MTU of desiredMTUValue payload bytes plus the ATT header and blocks until the
     * phone answers.  Returns the negotiated payload size.
     */
    public synchronized int setMTUAndWait(@IntRange(from = 20, to = 514) int desiredMTUValue) {
        // The request covers payload plus the 3-byte ATT header. For example, asking for 185
        // requests 188.
        final int finalDesiredMTUValue = desiredMTUValue + ATT_MTU_SIZE;
        LOG.debug("Requesting an MTU size of {}", desiredMTUValue);

        final AtomicBoolean mtuSet = new AtomicBoolean();
        LOG.error("gatt setMTUAndWait before");

        // Blocks the calling thread on the BLE executor until the setMtu callback reports the
        // granted size, while the manager lock is held.
        ThreadUtil.runNowOnBleExecutorBlocking(()-> {

            final CountDownLatch nameCountDownLatch = new CountDownLatch(1);
            this.augustBluetoothManager.setMtu(
                    finalDesiredMTUValue,

                    (value) -> {

                        mtuValue.set(value);
                        mtuSet.set(true);
                        nameCountDownLatch.countDown();
                    });


            try {
                nameCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, "refreshAndroidBluetoothCache");
        LOG.error("gatt setMTUAndWait after");

        LOG.debug("Requesting an MTU size of {} with response {}, {}", desiredMTUValue, mtuValue.get(),
                this.toString());

        // The reply is converted back to payload bytes. For example, a reply of 188 returns 185,
        // and a reply of 23 returns 20. If the wait is interrupted, the last stored value is used.
        return mtuValue.get() - ATT_MTU_SIZE;
    }

    protected synchronized void writeCharacteristic(ServiceUUID.ServicePair servicePair, byte[] value)
            throws BluetoothConnectionException {
        // Writes are accepted only during authorization, while authorized, while disconnecting and
        // while prohibited; any other state throws BluetoothConnectionException. The completion
        // callback reports to the lock connection.
        switch (state) {
            case ProhibitingConnections:
            case Connected_Authorizing:
            case Connected_Authorized:
            case Disconnecting:
                this.augustBluetoothManager.write(
                        servicePair,
                        value,
                    () -> augustConnection.onCharacteristicWrite() );
                return;

            default:
                throw new BluetoothConnectionException("Can't writeCharacteristic while in state %s", state);
        }
    }

    // --------------------------------
    // endregion Consumer APIs
    // ------------------------------------------------------------------------

    public static String fixFirmwareVersion(final String firmwareVersion) {
        // Used by readBleVersionFromLock. For example, "v2.1.0 (b)" becomes "v2.1.0b".
        return FIRMWARE_VERSION_PATTERN.matcher(firmwareVersion).replaceAll("");
    }

    public enum State {
        /**
         * Held only until the constructor's resetState, which moves to Idle_BluetoothEnabled or
         * BluetoothDisabled.
         */
        Uninitialized,
        /** The phone has reported that the bluetooth radio is switched off */
        BluetoothDisabled,
        /** You can use Bluetooth if you need it */
        Idle_BluetoothEnabled,
        /** The SDK is scanning for all visible locks */
        Scanning_AllLocks,
        /** The SDK is scanning for nearby keypads */
        Scanning_AllKeypads,
        /** The SDK is looking for a Bluetooth address with a desired lock name */
        Scanning_ForLockId,
        /** The SDK is looking for a keypad with a desired serial number */
        Scanning_ForKeypadSerial,
        /** The SDK is looking for a Bluetooth address */
        Scanning_ForBluetoothAddress,
        /** The SDK found the Bluetooth address but it's in use right now. Resume scanning
         * for the bluetoothAddress soon */
        Scanning_LockInUse,
        /** The phone is trying to connect to a device with the desired Bluetooth address */
        Connecting,
        /** This phone has established a Bluetooth connection and is trying to
         * start the initialization process */
        Connected_StartingInitializationTask,
        /** This phone is reading device information */
        Connected_ReadingDeviceInfo,
        /** This phone is setting up the connection objects for the peripheral */
        Connected_Subscribing,
        /** The phone is currently authorizing with the device */
        Connected_Authorizing,
        /** This phone has established a Bluetooth connection and authorized with it */
        Connected_Authorized,
        /** Waiting for the SDK to disconnect from a peripheral */
        Disconnecting,
        /** The SDK has blocked all Bluetooth operations until endProhibition is called */
        ProhibitingConnections,
        ;
    }

    /**
     * Reasons a getConnection fails. In this class, BluetoothManagerState covers disabled,
     * prohibited or busy managers; OutOfRange covers scan timeouts and unexpected link loss;
     * BluetoothGattService and AuthorizationFailed cover failures during reading or authorization;
     * AndroidSdk covers platform connect or scanner failures; and Canceled covers releases,
     * switches and prohibition.
     */
    public enum GetConnectionError {
        BluetoothManagerState,
        ConnectedToOtherPeripheral,
        LogicError,
        OutOfRange,
        BluetoothGattService,
        AuthorizationFailed,
        AndroidSdk,
        Canceled,
        ;
    }

    // ------------------------------------------------------------------------
    // region Connection option and callback types
    // ------------------------------------------------------------------------

    public static class ConnectionOptions {
        /**
         * Ready-made keypad options with no lock type, since only the lock task uses the lock
         * type.
         */
        public static final ConnectionOptions KEYPAD = new ConnectionOptions(
                GetConnectionOptions.KEYPAD);

        /**
         * Its peripheralType selects the lock or keypad path throughout the manager. The outer
         * class reads this private field directly.
         */
        private final GetConnectionOptions getConnectionOptions;
        /**
         * Handed to LockInitializationTask and from there to the AugustBluetoothAgent. It is null
         * for keypads.
         */
        private final LockInfo.LockType lockType;

        public ConnectionOptions(GetConnectionOptions getConnectionOptions) {
            this(getConnectionOptions, null);
        }

        public ConnectionOptions(GetConnectionOptions getConnectionOptions,
                                 LockInfo.LockType lockType) {
            this.getConnectionOptions = getConnectionOptions;
            this.lockType = lockType;
            GetConnectionOptions options = GetConnectionOptions.LOCK;
        }
    }

    /**
     * Called through main-thread posting. In this class, success passes a connection with a null
     * error and failure passes a null connection with the error.
     */
    public interface GetConnectionCallback {
        /**
         * Called when getConnection finishes, with either a connection or an error.
         */
        void onGetConnectionFinished(GenericBluetoothConnection bluetoothConnection,
                                     GetConnectionError getConnectionError);

    }

    /**
     * Ties each preset to a peripheral type, which getConnection, disconnect and the
     * initialization step branch on.
     */
    public enum GetConnectionOptions {
        LOCK(CONNECT_ATTEMPT_MS, PeripheralInfo.PeripheralType.Lock),
        KEYPAD(CONNECT_ATTEMPT_MS, PeripheralInfo.PeripheralType.Keypad),
        ;
        private final int connectAttemptMs;
        private final PeripheralInfo.PeripheralType peripheralType;

        GetConnectionOptions(int connectAttemptMs, PeripheralInfo.PeripheralType peripheralType) {
            this.connectAttemptMs = connectAttemptMs;
            this.peripheralType = peripheralType;
        }
    }

    /**
     * Common type under which callbacks receive either an AugustBluetoothAgent or a
     * KeypadConnection.
     */
    public interface GenericBluetoothConnection {
    }

    /**
     * Called from runnables that setState posts to the main thread, with the old and new state of
     * one transition.
     */
    public interface Listener {
        void onBluetoothManagerStateChanged(State oldState, State newState);
    }

    // ------------------------------------------------------------------------
    // region Initialization Task classes
    // ------------------------------------------------------------------------

    private class LockInitializationTask implements Runnable {
        /**
         * Passed to the agent created when authorization succeeds.
         */
        private final LockInfo.LockType lockType;

        public LockInitializationTask(LockInfo.LockType lockType) {
            this.lockType = lockType;
        }

        /**
         * Builds the lock connection from the services the BLE manager discovered for the current
         * link.
         */
        private void initializeAugustConnection() {
            augustConnection = new AugustBluetoothConnection(
                    AugustBluetoothManager.this.augustBluetoothManager.getServices());
        }

        @Override
        public void run() {
            // Runs on a background thread. It reads firmware and serial, builds the connection,
            // runs the security handshake, then publishes the agent. Each phase change is guarded,
            // so a concurrent disconnect turns into an exception and is handled in the catch.
            try {
                LOG.debug("The LockInitializationTask is running");

                setState(State.Connected_ReadingDeviceInfo, new State[] {
                        State.Connected_StartingInitializationTask });

                // Single-element arrays let the read callbacks hand values back to this thread,
                // since a lambda can capture only effectively final locals.
                String firmwareVersion[] = new String[1];
                CountDownLatch nameCountDownLatch = new CountDownLatch(1);

                AugustBluetoothManager.this.augustBluetoothManager.read(
                        new ServiceUUID.ServicePair(
                                FeatureFlagPanelUiEvent.SERVICE_UUID,
                                FeatureFlagPanelUiEvent.FIRMWARE_UUID, ServiceUUID.ServiceType.READ),
                         (value) -> {
                             firmwareVersion[0] = value;
                             nameCountDownLatch.countDown();
                });

                // Blocks until the read callback runs. An interrupt ends the wait with
                // InterruptedException, which the catch reports as a failure.
                nameCountDownLatch.await();

                if (firmwareVersion[0] == null) {
                    LOG.warn("Could not determine the firmware version for peripheral {}", currentPeripheralId);
                    firmwareVersion[0] = "unknown";
                }

                // getConnection reaches this task only after the cache held an address for this id
                // or onAugustScanFound stored an entry for it.
                LockInfo lockInfo = PeripheralInfoCache.getInstance().getLockInfo(
                        currentPeripheralId
                );
                lockInfo.setBluetoothFirmwareVersion(firmwareVersion[0]);


                String serialNumber[] = new String[1];

                CountDownLatch nameCountDownLatch2 = new CountDownLatch(1);

                AugustBluetoothManager.this.augustBluetoothManager.read(
                        new ServiceUUID.ServicePair(
                                FeatureFlagPanelUiEvent.SERVICE_UUID,
                                FeatureFlagPanelUiEvent.SERIAL_UUID, ServiceUUID.ServiceType.READ),

                        (value) -> {
                            serialNumber[0] = value;
                            nameCountDownLatch2.countDown();
                });

                nameCountDownLatch2.await();


                if (serialNumber[0] == null) {
                    LOG.warn("Could not determine the serial number for peripheral {}", currentPeripheralId);
                    serialNumber[0] = "unknown";
                } else {
                    // Keep only letters and digits of the serial number
                    String sanitizedSerialNumber = serialNumber[0].replaceAll("[^a-zA-Z0-9]", "");
                    // The scrubbed value replaces the original only when characters were removed.
                    // For example, "AB-12 3" becomes "AB123".
                    if (sanitizedSerialNumber.length() != serialNumber[0].length()) {
                        LOG.debug("Serial number '{}' was scrubbed to '{}'", serialNumber,
                                sanitizedSerialNumber);
                        serialNumber[0] = sanitizedSerialNumber;
                    }
                }

                lockInfo.setSerialNumber(serialNumber[0]);

                // Each transition names the single state it may come from, so a disconnect that
                // happened during the reads stops the task here.
                setState(State.Connected_Subscribing, new State[] { State.Connected_ReadingDeviceInfo });
                initializeAugustConnection();

                setState(State.Connected_Authorizing, new State[] { State.Connected_Subscribing });

                // The handshake runs outside the manager lock, so disconnects and notifications
                // can proceed while it waits on the lock.
                augustConnection.encryption.securityHandshake(augustConnection, currentPeripheralId);
                // The state check and the move to Connected_Authorized run under one lock, so a
                // disconnect cannot slip in between them.
                synchronized (AugustBluetoothManager.this) {
                    State currentState = getState();
                    if (currentState != State.Connected_Authorizing) {
                        throw new BluetoothConnectionException("Bluetooth state is %s after the "
                                + "August Security Handshake", getState());

                    } else {
                        LOG.info("This is expected; the state hasn't changed since we entered this "
                                + "synchronized block");
                    }

                    LOG.info("GetConnection finished successfully for lockId {}. The connection is "
                            + "authorized. Clients can now use the BluetoothAgent to operate the "
                            + "peripheral. Other tasks like LockInfo.RefreshTask will continue to "
                            + "run in the background", currentPeripheralId);

                    setState(State.Connected_Authorized);

                    // Firmware and serial are stored in the cache only after authorization
                    // succeeds.
                    PeripheralInfoCache.getInstance().putPeripheralInfo(lockInfo);

                    augustAgent = new AugustBluetoothAgent(lockInfo, augustConnection, lockType);
                    // Every reference registered so far receives the same agent. References added
                    // later are answered by getConnection's Connected_Authorized branch.
                    for (GetConnectionCallback getConnectionCallback : connectionKeeper.getConnection()) {
                        final AugustBluetoothAgent finalConnection = augustAgent;
                        ThreadUtil.runLaterOnMainThread(() -> getConnectionCallback.onGetConnectionFinished(finalConnection, null));
                    }
                }

            } catch (Exception e) {
                // Clearing the task first lets the failure handler's disconnect drop the link
                // directly instead of cancelling this already finished task.
                initializationTask = null;
                onInitializationTaskFailed(e);
            }
        }
    }

    /**
     * Runs keypad setup on a background thread. It listens to the keypad connection's state
     * changes to learn when authorization has ended.
     */
    private class KeypadInitializationTask implements Runnable, KeypadConnection.Listener {
        /** Released once authorization has finished, successfully or not */
        private final CountDownLatch authorizationDoneLatch = new CountDownLatch(1);

        private void initializeKeypadConnection(KeypadInfo keypadInfo) throws BluetoothException {
            LOG.debug("Subscribing to the characteristics of the August Keypad Service");
            KeypadConnection connection =
                    new KeypadConnection(AugustBluetoothManager.this.augustBluetoothManager.getServices(), keypadInfo);

            keypadConnection = connection;

        }

        @Override
        public void onKeypadStateChanged(KeypadConstants.AkState oldState,
                                         KeypadConstants.AkState newState) {
            // Authenticated, init and error all end the wait. run then treats anything other than
            // authenticated as a failure.
            switch(newState) {
                case AK_STATE_AUTHENTICATED:
                case AK_STATE_INIT:
                case AK_STATE_ERROR:
                    authorizationDoneLatch.countDown();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onKeypadOtaStateChanged(KeypadConstants.AkOtaState oldState, KeypadConstants.AkOtaState newState) {
            // Not needed yet
        }

        @Override
        public void onKeypadOtaProgress(float percentage) {
            // Not needed yet
        }


        @Override
        public void run() {
            try {
                LOG.debug("The KeypadInitializationTask is running");

                setState(State.Connected_ReadingDeviceInfo, new State[] {
                        State.Connected_StartingInitializationTask });

                String firmwareVersion[] = new String[1];
                CountDownLatch nameCountDownLatch2 = new CountDownLatch(1);

                AugustBluetoothManager.this.augustBluetoothManager.read(
                        new ServiceUUID.ServicePair(
                                FeatureFlagPanelUiEvent.SERVICE_UUID,
                                FeatureFlagPanelUiEvent.FIRMWARE_UUID, ServiceUUID.ServiceType.READ),

                        (value) -> {
                            firmwareVersion[0] = value;
                            nameCountDownLatch2.countDown();
                });

                nameCountDownLatch2.await();

                KeypadInfo keypadInfo = PeripheralInfoCache.getInstance().getKeypadInfo(
                        currentPeripheralId
                );

                // The firmware value is stored as read, including null, unlike the lock task,
                // which substitutes "unknown".
                keypadInfo.setFirmwareVersion(firmwareVersion[0]);

                setState(State.Connected_Subscribing, new State[] { State.Connected_ReadingDeviceInfo });
                initializeKeypadConnection(keypadInfo);

                // The listener is attached before authorization starts, so no state change is
                // missed.
                keypadConnection.addListener(this);

                setState(State.Connected_Authorizing, new State[] { State.Connected_Subscribing });

                // Authorization starts on the main thread. If it cannot start, the latch is
                // released so this background thread does not wait forever.
                ThreadUtil.runNowOnMainThread(() -> {
                    try {
                        keypadConnection.startAuthorization();
                    } catch (BluetoothMessagingException e) {
                        LOG.error("Failed to start keypad authorization", e);
                        authorizationDoneLatch.countDown();
                    }
                });
                authorizationDoneLatch.await();
                // The listener is detached once the wait ends, so later keypad state changes do
                // not reach this finished task.
                keypadConnection.removeListener(this);

                final KeypadConstants.AkState akState = keypadConnection.getState();
                // An INIT or ERROR outcome becomes an exception here, which
                // onInitializationTaskFailed reports as AuthorizationFailed.
                if (akState != KeypadConstants.AkState.AK_STATE_AUTHENTICATED) {
                    throw new BluetoothMessagingException("AkState %s after authorization means that "
                            + "authorization failed", keypadConnection.getState());
                }

                // As in the lock task, checking the state and publishing the result happen under
                // one lock.
                synchronized (AugustBluetoothManager.this) {
                    State currentState = getState();
                    if (currentState != State.Connected_Authorizing) {
                        throw new BluetoothConnectionException("Bluetooth state is %s after "
                                + "authorization", getState());
                    } else {
                        LOG.info("This is expected; the state hasn't changed since we entered this "
                                + "synchronized block");
                    }

                    LOG.info("GetConnection finished successfully for keypad {}. The connection is "
                                    + "authorized. Clients can now use the KeypadConnection to "
                                    + "operate the peripheral. ", currentPeripheralId);

                    setState(State.Connected_Authorized);

                    PeripheralInfoCache.getInstance().putPeripheralInfo(keypadInfo);

                    // Every reference registered so far receives the keypad connection itself as
                    // the result.
                    for (GetConnectionCallback getConnectionCallback :
                            connectionKeeper.getConnection()) {
                        final KeypadConnection finalConnection = keypadConnection;
                        ThreadUtil.runLaterOnMainThread(() -> getConnectionCallback.onGetConnectionFinished(finalConnection, null));
                    }
                }
            } catch (Exception e) {
                initializationTask = null;
                onInitializationTaskFailed(e);
            }
        }
    }

     /**
      * Turns the asynchronous getConnection into a blocking call for one peripheral. It serves as
      * its own callback and stores the result in its fields.
      */
     static class BlockingGetConnection implements GetConnectionCallback {
         GenericBluetoothConnection bluetoothConnection;
         CountDownLatch doneGettingConnection;
         GetConnectionError getConnectionError;

         /**
         * Calls getConnection and blocks until it finishes.  Releases the connection and throws
         * if no connection was obtained.
         */

        public GenericBluetoothConnection getConnectionAndWait(String peripheralId,
                                                               ConnectionOptions getConnectionOptions)
                throws GetConnectionException
        {
            try {
                doneGettingConnection = new CountDownLatch(1);

                // This object registers as the callback, so it also becomes the reference that
                // releaseConnection must later remove.
                AugustBluetoothManager.getInstance().getConnection(peripheralId, getConnectionOptions, this);

                doneGettingConnection.await();

                // Without a connection, the reference is released before throwing, so this object
                // is not left registered in a keeper.
                if (bluetoothConnection == null) {
                    AugustBluetoothManager.getInstance().releaseConnection(peripheralId, this);

                    throw new GetConnectionException(getConnectionError);
                }



                return bluetoothConnection;

            } catch (InterruptedException e) {

                // An interrupted wait releases the reference and reports Canceled, so the
                // connection can still be torn down once other holders release it.
                AugustBluetoothManager.getInstance().releaseConnection(peripheralId, this);

                throw new GetConnectionException(GetConnectionError.Canceled);
            }


        }

        @Override
        public void onGetConnectionFinished(GenericBluetoothConnection bluetoothConnection, GetConnectionError getConnectionError) {
            this.bluetoothConnection = bluetoothConnection;
            this.getConnectionError = getConnectionError;
            // The fields are written before countDown, so the thread returning from await sees
            // them, by CountDownLatch's memory guarantees.
            doneGettingConnection.countDown();
        }
    }
}
