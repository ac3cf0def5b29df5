/*
 * Turns high-level lock operations into encoded Bluetooth commands and relays lock and door state
 * from the lock to interested listeners. Most send methods follow the same path: encode a request
 * into a ByteBuffer through AugustLockProtocol, pass the encoder's status to checkStatus, wrap the
 * buffer in a PendingCommand with a command name, a channel, an optional ResponseWatcher and
 * timeout, then queue it on the shared connection. Methods ending in AndWait block in
 * enqueueCommandAndWait, and most check the returned JSON before returning; the rest hand the
 * outcome to a ResponseCallback later. In the other direction, the agent listens to its
 * connection: GetStatus packets update the cached lockState and doorState, and a Disabled
 * connection state becomes onDisconnected, all posted to listeners on the main thread.
 */
package com.tallevo.ble2;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.AugustLockProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.AugustBluetoothConnection.ResponseCallback;
import com.tallevo.ble2.AugustBluetoothConnection.TransmitChannel;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.exceptions.BluetoothTimeoutException;
import com.tallevo.ble2.proto.DoorState;
import com.tallevo.ble2.proto.LockState;
import com.tallevo.ble2.proto.OtaStatusResponse;
import com.tallevo.ble2.proto.UnityParameterIndex;
import com.tallevo.model.credentials.Credential;
import com.tallevo.proto.JovianOtaProtocol;
import com.tallevo.util.Data;
import com.tallevo.util.ThreadUtil;
import com.fullstory.FS;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as a Listener of its connection, receiving packets and state changes, and as a
 * GenericBluetoothConnection for the manager. onReceivedPacket, onConnectionStateChanged and the
 * listener add and remove methods share the instance monitor. The send methods are not
 * synchronized; they work on local buffers plus the connection queue. sendLockAction and its
 * result callback still write lockState, outside that monitor.
 */
public class AugustBluetoothAgent
    implements
        AugustBluetoothConnection.Listener,
        AugustBluetoothManager.GenericBluetoothConnection {

  /**
   * The same 60-second span in two units. sendWifiCredentials gives the final packet's
   * PendingCommand the millisecond form and waits on its latch with the second form, so change
   * both together or the two waits drift apart.
   */
  public static final long SIXTY_SEC_TIMEOUT_SEC = 60;
  public static final long SIXTY_SEC_TIMEOUT_MS = 60000;
  /**
   * Thirty seconds, converted to milliseconds for PendingCommand.setTimeout in sendFactoryReset.
   */
  public static final long EXTENDED_FACTORY_RESET_TIME_OUT = TimeUnit.SECONDS.toMillis(30);
  /**
   * 360 seconds, six minutes, in milliseconds. sendSetCommitKeycodeTwoBytes applies it to the
   * commit command, so that command can stay pending far longer than the others.
   */
  public static final long EXTENDED_FINGERPRINT_REGISTRATION_TIME_MS = TimeUnit.SECONDS.toMillis(
    360
  );
  private static final Logger LOG = LoggerFactory.getLogger(
    AugustBluetoothAgent.class
  );
  /**
   * Tag passed only to the FS.log_d calls that dump credential command packets as hex. General
   * logging goes through LOG.
   */
  private final String TAG = "SDKAugBleAgent";

  /**
   * Callbacks are never made on the thread that received the packet. Each one is posted through
   * ThreadUtil.runLaterOnMainThread after the cached field has been updated. onDisconnected passes
   * the agent itself, so one listener can tell which of several agents went away.
   */
  public interface Listener {
    void onLockStateChanged(LockState lockState);
    void onDoorStateChanged(DoorState doorState);
    void onDoorAndLockStateChanged(DoorState doorState, LockState lockState);
    void onDisconnected(AugustBluetoothAgent agent);
  }

  /**
   * Source-retention IntDef. Lint can check int arguments against the two listed constants, and
   * nothing of it is kept in the compiled class.
   */
  @IntDef(
    value = { PinAccessTypes.TEMPORARY, PinAccessTypes.ALWAYS }
  )
  @Retention(RetentionPolicy.SOURCE)
  public @interface PinAccessTypes {
    int TEMPORARY = 0x81;
    int ALWAYS = 0x80;
  }

  /**
   * The listed codes are not contiguous. The IntDef is checked only by lint, so at runtime any int
   * still reaches sendZWaveCommand and sendZWaveCommandAndWait, which narrow it to a byte before
   * encoding.
   */
  @IntDef(
    value = {
      ZWaveCommand.DISABLE,
      ZWaveCommand.ENABLE,
      ZWaveCommand.LEARN_MODE,
      ZWaveCommand.HARD_RESET,
      ZWaveCommand.ZWAVE_STATUS_QUERY
    }
  )
  @Retention(RetentionPolicy.SOURCE)
  public @interface ZWaveCommand {
    int DISABLE = 0;
    int ENABLE = 1;
    int LEARN_MODE = 3;
    int HARD_RESET = 5;
    int ZWAVE_STATUS_QUERY = 9;
  }

  /**
   * The one connection this agent sends on and listens to. It is fixed for the agent's lifetime,
   * and isDisabled reads its state directly.
   */
  private final AugustBluetoothConnection connection;
  private final LockInfo lockInfo;
  /**
   * Checked with isModule() to give module locks the longer DEFAULT_UNITY_TIMEOUT_RESPONSE_MS on
   * clear-all, door-state, door-and-lock-state and set-parameter commands.
   */
  private final LockInfo.LockType lockType;

  /**
   * Written from the synchronized onReceivedPacket and from sendLockAction and its result
   * callback, which are not synchronized. volatile makes each write visible to readers such as
   * getRecentLockState without taking the monitor.
   */
  private volatile LockState lockState;
  /**
   * Assigned only in onReceivedPacket, from DOOR_STATE and DOOR_LOCK_STATE packets. Until such a
   * packet arrives, getRecentDoorState returns null.
   */
  private DoorState doorState;

  /**
   * Identity-based set. The same instance added twice is held once, while two distinct listeners
   * that are equal() are both kept and both notified. All access goes through synchronized
   * methods, so iteration in the callbacks does not race with add or remove.
   */
  private final Set<Listener> listeners = Collections.newSetFromMap(
    new IdentityHashMap<>()
  );

  /**
   * Registers itself on the connection before returning. From then on, the connection can call
   * onConnectionStateChanged and onReceivedPacket even before the caller has added any Listener.
   */
  public AugustBluetoothAgent(
    LockInfo lockInfo,
    AugustBluetoothConnection connection,
    LockInfo.LockType lockType
  ) {
    this.lockInfo = lockInfo;
    this.connection = connection;
    this.lockType = lockType;
    connection.addListener(this);
  }

  /**
   * Only a transition into Disabled produces a notification, and every other new state is ignored.
   * Each listener call is posted to the main thread, so a listener removed after this method
   * returns can still receive onDisconnected for this event.
   */
  @Override
  public synchronized void onConnectionStateChanged(
    AugustBluetoothConnection.State oldState,
    AugustBluetoothConnection.State newState
  ) {
    if (newState == AugustBluetoothConnection.State.Disabled) {
      LOG.info(
        "AugustBluetoothAgent for lock {} is now disabled.",
        lockInfo.getLockId()
      );

      for (final Listener listener : listeners) {
        ThreadUtil.runLaterOnMainThread(
          () -> {
            listener.onDisconnected(this);
          }
        );
      }
    }
  }

  public AugustBluetoothConnection connection() {
    return connection;
  }

  /**
   * Last door state decoded from a status packet. It is null until one has been received.
   */
  public DoorState getRecentDoorState() {
    return doorState;
  }

  /**
   * Returns the cached value. This can be a transitional state set by sendLockAction, such as
   * Locking, rather than one the lock reported.
   */
  public LockState getRecentLockState() {
    return lockState;
  }

  public LockInfo getLockInfo() {
    return lockInfo;
  }

  /**
   * Asks the connection for its current state each time instead of relying on
   * onConnectionStateChanged having run.
   */
  public boolean isDisabled() {
    return connection.getState() == AugustBluetoothConnection.State.Disabled;
  }

  /**
   * Only status packets change state. The header command must be GetStatus, and payload.status
   * chooses which fields are read. An unknown status value matches no case and the packet is
   * dropped without logging.
   */
  @Override
  public synchronized void onReceivedPacket(JSONObject packet) {
    try {
      if (
        "GetStatus"
          .equals(packet.getJSONObject("header").getString("command"))
      ) {
        final JSONObject p = packet.getJSONObject("payload");
        switch (p.getString("status")) {
          case "LOCK_STATE": {
            // For example, a payload of status LOCK_STATE with a value string is parsed by
            // LockState.fromString. If fromString throws, the method jumps to the catch and no
            // listener is called.
            this.lockState = LockState.fromString(p.getString("value"));
            LOG.info(
              "The LockState has changed to {}.  Informing Listeners.",
              this.lockState
            );
            // Copied to a final local so every posted lambda sees this packet's value, even if
            // another packet changes the field before the main thread runs them.
            final LockState lockState = this.lockState;
            for (final Listener listener : listeners) {
              ThreadUtil.runLaterOnMainThread(
                () -> listener.onLockStateChanged(lockState)
              );
            }

            break;
          }
          case "DOOR_STATE": {
            this.doorState = DoorState.fromString(p.getString("value"));
            LOG.info(
              "The door state has changed to {}. Informing listeners",
              doorState
            );

            final DoorState doorState = this.doorState;
            for (final Listener listener : listeners) {
              ThreadUtil.runLaterOnMainThread(
                () -> listener.onDoorStateChanged(doorState)
              );
            }
            break;
          }
          case "DOOR_LOCK_STATE": {
            // Combined packets carry two fields, lockState and doorState, instead of the single
            // value field the other cases read.
            final String lockState = p.getString("lockState");
            final String doorState = p.getString("doorState");
            // Fields are assigned in order. If lockState parses but doorState then throws, the new
            // lockState is kept while doorState and the listeners are left untouched.
            this.lockState = LockState.fromString(lockState);
            this.doorState = DoorState.fromString(doorState);
            LOG.info(
              "The DoorState and LockState has changed to {}|{}.  Informing Listeners.",
              this.doorState,
              this.lockState
            );
            final LockState listenerLockState = this.lockState;
            final DoorState listenerDoorState = this.doorState;
            for (final Listener stateListener : listeners) {
              ThreadUtil.runLaterOnMainThread(
                () ->
                  stateListener.onDoorAndLockStateChanged(
                    listenerDoorState,
                    listenerLockState
                  )
              );
            }

            break;
          }
        }
      }
    } catch (Exception e) {
      // malformed packets are ignored
    }
  }

  /**
   * Shares the monitor with the notification loops, so a listener added during delivery waits
   * until the current loop has finished posting.
   */
  public synchronized void addListener(final Listener listener) {
    listeners.add(listener);
  }

  public synchronized void removeListener(final Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Sets a transitional lockState, encodes the action, and queues it with a watcher that maps the
   * lock's result back to a final state. The field changes before encoding, so if checkStatus
   * throws, lockState stays at Locking, Unlocking or Unlatching and nothing is sent. A LockAction
   * outside the three cases throws IllegalArgumentException before the state changes.
   */
  public void sendLockAction(
    final LockAction lockAction,
    final LockActionResult.ResultCallback resultCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    final String command;
    final String[] responseCommands;
    switch (lockAction) {
      case LOCK:
        this.lockState = LockState.Locking;
        command = "Lock";
        responseCommands = new String[] { "Lock" };
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdLock(txBuffer));
        break;

      case UNLOCK:
        this.lockState = LockState.Unlocking;
        command = "Unlock";
        responseCommands = new String[] { "Unlock" };
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdUnlock(txBuffer));
        break;

      case UNLATCH:
        this.lockState = LockState.Unlatching;
        command = "Unlatch";
        // Unlatching expects a response whose command is Unlock, not Unlatch, so the watcher
        // matches the same reply name as UNLOCK.
        responseCommands = new String[] { "Unlock" };
        AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdUnlatch(txBuffer));
        break;

      default:
        throw new IllegalArgumentException(
          String.format(
            "LockAction %s is not recognized by sendLockAction",
            lockAction
          )
        );
    }

    // The OperateLockResponseListener receives this agent and the requested action. Its callback
    // gets the action the result belongs to, and both success results move lockState to the
    // matching settled state.
    final OperateLockResponseListener operateLockResponseListener = new OperateLockResponseListener(
            this,
            lockAction,
            (resultAction, lockActionResult) -> {
              switch (lockActionResult.result) {
                case "SUCCESS_NO_ISSUES":
                case "SUCCESS_NEEDS_CALIBRATION":
                  switch (resultAction) {
                    case LOCK:
                      this.lockState = LockState.Locked;
                      break;
                    case UNLOCK:
                      this.lockState = LockState.Unlocked;
                      break;
                    case UNLATCH:
                      this.lockState = LockState.Unlatched;
                      break;
                    default:
                      LOG.error(
                              "Unrecognized lockAction {} inside sendLockAction callback",
                              lockAction);
                  }
                  break;
                case "FAILED":
                  // the lock state stays in its transient state
                  break;
                default:
                  LOG.error(
                          "Unrecognized lockAction.AuResult {} inside sendLockAction callback",
                          lockActionResult);
              }
              // resultCallback may be null. The cached state is updated before the caller is told,
              // so getRecentLockState already shows the outcome when onLockActionResult runs.
              if (resultCallback != null) {
                resultCallback.onLockActionResult(resultAction, lockActionResult);
              }
            });

    final PendingCommand pendingCommand = new PendingCommand(
      command,
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      operateLockResponseListener,
      responseCommands
    );
    // Each LockAction supplies its own timeout instead of the PendingCommand default.
    pendingCommand.setTimeout(lockAction.getLockOperationTimeoutMs());
    connection.enqueueCommand(pendingCommand, true);
  }

  /**
   * Packs the code as BCD through getKeyCodeBytesForString, so a bad or wrong-length code throws
   * IllegalArgumentException before anything is queued. Unlike most methods here, it uses the
   * connection overload that builds and returns the PendingCommand itself.
   */
  public PendingCommand sendUnlockUsingKeyCode(final String keyCode, final ResponseCallback responseCallback)
    throws BluetoothException {
    // Seven bytes are allocated and exactly seven are put, so the buffer is full after this line.
    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));

    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdUnlockKey(txBuffer, codeBytes)
    );

    return connection.enqueueCommand(
      "KeyCode_Unlock",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      true,
      responseCallback
    );
  }

  /**
   * Sends the ExtModule command with sub-byte 1. A NoResponse watcher and a null callback mean the
   * method returns once the command is queued, and the outcome is not reported.
   */
  public void putLockIntoEnrollmentModeNoResponse() throws BluetoothException, InterruptedException {
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockExtModuleCommand(txBuffer, (byte) 1)
    );
    ResponseWatcher.NoResponse nr = new ResponseWatcher.NoResponse();
    LOG.info("Send Ble command to put module in EnrollmentMode");
    connection.enqueueCommand(
      "ExtModuleStatus",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      false,
      nr,
      null
    );
  }

  /**
   * Same path as putLockIntoEnrollmentModeNoResponse, with sub-byte 2. getCurrentModuleInfo uses
   * the same builder with 0.
   */
  public void putLockIntoUnenrollmentModeNoResponse()
    throws BluetoothException, InterruptedException, SecurityException {
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockExtModuleCommand(txBuffer, (byte) 2)
    );
    ResponseWatcher.NoResponse nr = new ResponseWatcher.NoResponse();
    LOG.info("Send Ble command to put module in UnEnrollmentMode");
    connection.enqueueCommand(
      "ExtModuleStatus",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      false,
      nr,
      null
    );
  }

  /**
   * Clears one slot for the given credential type. The seven-byte code buffer is freshly allocated
   * and left zero-filled, so only the slot and the type byte from getCredentialTypeByte identify
   * what to clear.
   */
  public PendingCommand sendSetKeycodeClearTwoBytes(
    final int slot,
    final Credential.Type type,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdClearKeypadKeySlotTwoBytes(
        txBuffer,
        ByteBuffer.allocateDirect(7),
        slot,
        getCredentialTypeByte(type)
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Clear",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );

    FS.log_d(TAG, "KEYCODE_CLEAR");
    // Logs the encoded packet as hex through FS.log_d for the two-byte slot commands. The code
    // bytes of these commands are zero-filled, so no key code appears in this dump.
    FS.log_d(TAG, Data.bytesToHex(pendingCommand.txPacket));
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Commits a slot with a zero-filled code buffer, the slot and the type byte. The 360-second
   * timeout lets the PendingCommand stay open while the lock completes the commit.
   */
  public PendingCommand sendSetCommitKeycodeTwoBytes(
    final String keyCode,
    final int slot,
    final Credential.Type type,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdCommitKeypadSlotTwobytes(
        txBuffer,
        ByteBuffer.allocateDirect(7),
        slot,
        getCredentialTypeByte(type)
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Commit",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    pendingCommand.setTimeout(EXTENDED_FINGERPRINT_REGISTRATION_TIME_MS);
    FS.log_d(TAG, "KEYCODE_COMMIT");
    FS.log_d(TAG, Data.bytesToHex(pendingCommand.txPacket));
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Rejects a window whose duration is less than its offset. For example, offset 3600 with
   * duration 1800 throws, while equal values pass. The slot is narrowed to a byte, so slot 256 is
   * sent as 0, and both longs keep only their low 32 bits.
   */
  public PendingCommand sendSetKeycodeSchedule(
          final int slot,
          final long offset,
          final long duration,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    if (duration < offset) {
      throw new IllegalArgumentException(
              "end time occurs before start time"
      );
    }

    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockCmdSetKeypadSchedule(txBuffer,
                    (byte) slot,
                    (int) offset,
                    (int) duration)
    );

    final PendingCommand pendingCommand = new PendingCommand(
            "KeyCode_Access",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Negative slots are rejected here, but values above 255 still wrap when cast to a byte. The
   * credential type byte is fixed at 0, the same value getCredentialTypeByte gives for pin. The
   * extended unity timeout applies to every call.
   */
  public PendingCommand sendSetMasterCodeSchedule(
          final int slot,
          final int extended,
          final long offset,
          final long duration,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    if (slot < 0) {
      throw new IllegalArgumentException(
          String.format(
            "slot value %d, slot < 0 is illegal argument for set MasterCode's schedule",
            slot
          )
        );
    }
    if (duration < offset) {
      throw new IllegalArgumentException(
              "end time occurs before start time"
      );
    }

    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augSetAccessScheduleSlotTwobytes(
        txBuffer,
        (byte) slot,
        (byte) 0,
        (byte) extended,
        (int) offset,
        (int) duration
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Access",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    pendingCommand.setTimeout(PendingCommand.EXTENDED_UNITY_TIMEOUT_RESPONSE_MS);
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Unlike sendSetMasterCodeSchedule, this passes the slot as an int and the credential type
   * through getCredentialTypeByte, and it keeps the default timeout. The start and end times are
   * not compared here.
   */
  public PendingCommand sendSetKeycodeScheduleTwoBytes(
    final int slot,
    final Credential.Type type,
    final byte daysOfWeek,
    final int startTime,
    final int endTime,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augSetAccessScheduleSlotTwobytes(
        txBuffer,
        slot,
        getCredentialTypeByte(type),
        daysOfWeek,
        startTime,
        endTime
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Access",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );

    FS.log_d(TAG, "KEYCODE_ACCESS");
    FS.log_d(TAG, Data.bytesToHex(pendingCommand.txPacket));
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Packs the code, then commits it to the slot with type byte 0. isLongOperation only switches
   * from the PendingCommand's own default timeout to DEFAULT_UNITY_TIMEOUT_RESPONSE_MS.
   */
  public PendingCommand sendSetCommitMasterCode(
          final String keyCode,
          final int slot,
          final boolean isLongOperation,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdCommitKeypadSlotTwobytes(
        txBuffer,
        codeBytes,
        slot,
        (byte) 0
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
            "KeyCode_Commit",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );

    if(isLongOperation) {
      pendingCommand.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }

    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Uses the older encoder that takes no slot or type, just the packed seven-byte code.
   */
  public PendingCommand sendSetKeycode(
          final String keyCode,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockCmdSetKeypadKey(txBuffer, codeBytes)
    );

    final PendingCommand pendingCommand = new PendingCommand(
            "KeyCode_Set",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );
    connection.enqueueCommand(pendingCommand, false);

    return pendingCommand;
  }

  /**
   * Same structure as sendSetCommitMasterCode, but it stages the code with the set-slot encoder
   * instead of committing it.
   */
  public PendingCommand sendSetMasterCode(
    final String keyCode,
    final int slot,
    final boolean isLongOperation,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdSetKeypadKeySlotTwobytes(
        txBuffer,
        codeBytes,
        slot,
        (byte) 0
      )
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Set",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );

    if(isLongOperation) {
      pendingCommand.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }

    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Module lock types get the longer unity timeout because they answer more slowly. Other types
   * keep the PendingCommand default.
   */
  public PendingCommand sendClearAllKeyCodes(final ResponseCallback responseCallback)
    throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdClearAllKeypadKeys(txBuffer)
    );

    final PendingCommand pendingKeyCodeClear = new PendingCommand(
            "KeyCode_ClearAll",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );

    if(lockType.isModule()) {
      pendingKeyCodeClear.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }
    connection.enqueueCommand(pendingKeyCodeClear, false);
    return pendingKeyCodeClear;
  }

  /**
   * Sends the packed code together with the slot. An invalid code throws before the buffer is
   * encoded.
   */
  public PendingCommand sendClearKeyCode(
    final String keyCode,
    final int slot,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdClearKeypadKey(txBuffer, codeBytes, slot)
    );

    final PendingCommand pendingCommand = new PendingCommand(
      "KeyCode_Clear",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * The code buffer is allocated but not filled, so it stays all zero bytes. A credential type
   * whose string matches none of the known names is sent as 0xFF.
   */
  public PendingCommand sendSetKeypadKeySlotTwoBytes(
    final String keyCode,
    final int slot,
    final Credential.Type type,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    final byte credTypeByte = getCredentialTypeByte(type);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockCmdSetKeypadKeySlotTwobytes(
                    txBuffer,
                    codeBytes,
                    slot,
                    credTypeByte
            )
    );

    final PendingCommand pendingCommand = new PendingCommand(
            "KeyCode_Set",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );

    FS.log_d(TAG, "KEYCODE_SET");
    FS.log_d(TAG, Data.bytesToHex(pendingCommand.txPacket));
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * The StatusResponse watcher is keyed to DOOR_STATE, so replies for other statuses do not
   * complete this command. The method returns nothing, and the result arrives only through
   * responseCallback.
   */
  public void sendGetDoorState(final ResponseCallback responseCallback)
    throws BluetoothException {
    LOG.info("Getting Status {}", "DOOR_STATE");
    ByteBuffer txBuffer;
    txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdGetStatus(txBuffer, "DOOR_STATE")
    );

    final ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse("DOOR_STATE");
    final PendingCommand pendingCommand = new PendingCommand(
            "DOOR_STATE",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            statusResponse,
            responseCallback
    );

    if(lockType.isModule()) {
      pendingCommand.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }

    connection.enqueueCommand(pendingCommand, true);
  }

  /**
   * Same as sendGetDoorState for LOCK_STATE, but the PendingCommand is named GetStatus and module
   * locks get no longer timeout.
   */
  public void sendGetLockState(final ResponseCallback responseCallback)
          throws BluetoothException {
    LOG.info("Getting Status {}", "LOCK_STATE");
    ByteBuffer txBuffer;
    txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockCmdGetStatus(txBuffer, "LOCK_STATE")
    );

    final ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse("LOCK_STATE");
    final PendingCommand pendingCommand = new PendingCommand(
            "GetStatus",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            statusResponse,
            responseCallback
    );

    connection.enqueueCommand(pendingCommand, true);
  }

  /**
   * Asks for both states in one reply. That reply has the lockState and doorState fields that
   * onReceivedPacket reads for DOOR_LOCK_STATE.
   */
  public void sendGetDoorAndLockState(final ResponseCallback responseCallback)
    throws BluetoothException {
    LOG.info("Getting Status {}", "DOOR_LOCK_STATE");
    ByteBuffer txBuffer =
      AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdGetStatus(txBuffer, "DOOR_LOCK_STATE")
    );

    final ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(
      "DOOR_LOCK_STATE"
    );
    final PendingCommand pendingCommand = new PendingCommand(
            "DOOR_LOCK_STATE",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            statusResponse,
            responseCallback
    );

    if(lockType.isModule()) {
      pendingCommand.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }

    connection.enqueueCommand(pendingCommand, true);
  }

  /**
   * Takes any status name, and the caller must supply one the encoder accepts, or checkStatus
   * throws. It returns the PendingCommand and passes false to enqueueCommand, where the door and
   * lock state queries pass true.
   */
  public PendingCommand sendGetStatus(
    final String status,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    LOG.info("Getting status {}", status);
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdGetStatus(txBuffer, status)
    );

    final ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(status);
    final PendingCommand pendingCommand = new PendingCommand(
      "GetStatus",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      statusResponse,
      responseCallback
    );
    connection.enqueueCommand(pendingCommand, false);
    return pendingCommand;
  }

  /**
   * Blocks until the watcher sees the reply, then checks that the echoed status matches the
   * request. Asking for LOCK_STATE and getting DOOR_STATE back throws BluetoothMessagingException.
   * The value is returned as its JSON type, which can be a String, a number or a nested object, so
   * callers must cast.
   */
  public Object sendGetStatusAndWait(final String status)
    throws BluetoothException, InterruptedException {
    LOG.info("Getting status {}", status);
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdGetStatus(txBuffer, status)
    );

    final ResponseWatcher.StatusResponse statusResponse = new ResponseWatcher.StatusResponse(status);
    final JSONObject response =
      connection.enqueueCommandAndWait(
        "GetStatus",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false,
        statusResponse
      );

    try {
      String rcvdStatus = response
        .getJSONObject("payload")
        .getString("status");

      if (!status.equals(rcvdStatus)) {
        throw new BluetoothMessagingException(
          "Got response for status = '%s' in response to command to get status '%s'",
          rcvdStatus,
          status
        );
      }

      return response.getJSONObject("payload").get("value");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  /**
   * No watcher is passed here, unlike sendGetStatusAndWait. The echoed param name is still
   * compared with the request, and the value must be readable as an int or the JSONException
   * becomes a BluetoothMessagingException.
   */
  public int sendGetParameterAndWait(final String param)
    throws BluetoothException, InterruptedException {

    LOG.info("Getting parameter {}", param);
    ByteBuffer txBuffer =
      AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdGetParameter(txBuffer, param));

    final JSONObject response =
      connection.enqueueCommandAndWait(
        "GetParameter",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false
      );

    try {
      String rcvdParam = response
        .getJSONObject("payload")
        .getString("param");

      if (!param.equals(rcvdParam)) {
        throw new BluetoothMessagingException(
          "Got response for param = '%s' in response to command to get param '%s'",
          rcvdParam,
          param
        );
      }

      return response.getJSONObject("payload").getInt("value");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  public PendingCommand sendGetZWaveEnabled(final ResponseCallback responseCallback)
    throws BluetoothException {
    return sendGetParameter("ZWAVE_ENABLED", responseCallback);
  }

  /**
   * Only a reported value of exactly 1 counts as enabled. Any other number, 2 for example, returns
   * false.
   */
  public boolean sendGetZWaveEnabledAndWait()
    throws BluetoothException, InterruptedException {
    return sendGetParameterAndWait("ZWAVE_ENABLED") == 0x01;
  }

  /**
   * The IntRange of 1 to 0xFFFF is checked only by lint, and the slot goes to the encoder
   * unchanged. The reply must carry the UnityGetKeyCode command to complete the watcher.
   */
  public PendingCommand sendGetUnityKeyCode(
          @IntRange(from = 1, to = 0xFFFF) final int slotId,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    LOG.info("Getting status {}", "UnityGetKeyCode");
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockGetUnityKeyCode(txBuffer, slotId)
    );

    final ResponseWatcher.OneResponse responseListener = new ResponseWatcher.OneResponse("UnityGetKeyCode");

    final PendingCommand response = new PendingCommand(
            "UnityGetKeyCode",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseListener,
            responseCallback
    );

    response.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
    connection.enqueueCommand(response, false);

    return response;
  }

  /**
   * Writes one index byte per requested parameter. The set's iteration order decides the byte
   * order, and the count is sent as a byte beside them. The Size bound of 1 to 4 is only a lint
   * hint; an empty set still reaches the encoder.
   */
  public PendingCommand sendGetUnityParams(
      @Size(max = 4, min = 1) final Set<UnityParameterIndex> parameterIndices,
      final ResponseCallback responseCallback) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    ByteBuffer byteArray = ByteBuffer.allocateDirect(parameterIndices.size());

    for (UnityParameterIndex unityParameterIndex : parameterIndices) {
      byteArray.put(unityParameterIndex.getLockCommKey());
    }

    AugustLockProtocol.checkStatus(
        AugustLockProtocol.augLockGetUnityParameters(
            txBuffer,
            byteArray,
            (byte) (parameterIndices.size()))
    );

    final PendingCommand response = new PendingCommand(
            "GetUnity",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback);

    response.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
    connection.enqueueCommand(response, false);

    return response;
  }

  /**
   * Blocks for a single GetLog reply and returns the whole packet, header included, without
   * checking the payload.
   */
  public JSONObject sendGetLogAndWait()
    throws BluetoothException, InterruptedException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdGetLog(txBuffer));

    final ResponseWatcher.OneResponse getLogResponse = new ResponseWatcher.OneResponse("GetLog");

    return connection.enqueueCommandAndWait(
      "GetLog",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      false,
      getLogResponse);
  }

  /**
   * Collects lock events through a temporary packet listener on the connection instead of a
   * ResponseWatcher. The command is queued with a null callback, events are gathered for up to
   * 3000 ms, and the finally block detaches the listener whether the wait succeeds or throws. The
   * result must then contain LockEventPacket0, or it is rejected as incomplete.
   */
  @Deprecated
  public JSONObject sendGetLockEventAndWait()
    throws BluetoothException, InterruptedException {
    final LockEventPacketListener lockEventListener = new LockEventPacketListener();
    connection.addListener(lockEventListener);
    final JSONObject lockEvents;
    try {
      final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
      AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdGetLockEvent(txBuffer));
      connection.enqueueCommand(
        "GetLockEvent",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false,
        null
      );

      lockEvents = lockEventListener.waitForResponses(3000L);
    } finally {
      connection.removeListener(lockEventListener);
    }
    if (lockEvents.optJSONObject("LockEventPacket0") == null) {
      throw new BluetoothMessagingException(
        "GetLockEvent did not return a LockEventPacket0.  This incomplete LockEvent data should not be uploaded"
      );
    }
    return lockEvents;
  }

  /**
   * A plain PendingCommand with no watcher or module-specific timeout. sendGetZWaveEnabled and
   * sendGetAutoLockDuration both build on it.
   */
  public PendingCommand sendGetParameter(
    final String param,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    LOG.info("Getting parameter {}", param);
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdGetParameter(txBuffer, param));

    final PendingCommand response = new PendingCommand(
            "GetParameter",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );
    connection.enqueueCommand(response, false);

    return response;
  }

  /**
   * Wraps the caller's callback to decode RELOCK_SEC before passing the packet on.
   * responseCallback is called on every path, so it must not be null. The decoded fields
   * secondsAfterUnlock and instantEnabled are added to the payload in place, and the caller gets
   * the same packet object.
   */
  public PendingCommand sendGetAutoLockDuration(
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    return sendGetParameter(
      "RELOCK_SEC",
      (packet, e) -> {
        if (packet != null) {
          try {
            final JSONObject payload = packet.getJSONObject(
              "payload"
            );
            // For example, a raw value of 0x001E001E gives relockSeconds = 30. The upper 16 bits
            // are zero when instant lock is on, as sendSetAutoLockDuration writes them.
            final int secondsAfterUnlock = payload.getInt(
              "value"
            );
            // the auto-lock delay is kept in the lower 16 bits
            final int relockSeconds =
              secondsAfterUnlock == 0 ? 0 : secondsAfterUnlock & 0x0000FFFF;
            // For example, a raw value of 0x0000003C gives 60 seconds with instant lock on. >>> is
            // used so that a value with the top bit set, such as 0xFFFFFFFF written for 65535
            // seconds without instant lock, still gives 65535 in the upper half instead of a
            // negative number, and reads as not instant. A raw 0 reads as no delay and not
            // instant.
            final boolean instantEnabled =
              secondsAfterUnlock != 0 && (secondsAfterUnlock >>> 16) == 0;
            LOG.info(
              "Got AutoLock Settings: delay = {}, instantAutoLock = {}",
              relockSeconds,
              instantEnabled
            );

            payload.put("secondsAfterUnlock", relockSeconds);
            payload.put("instantEnabled", instantEnabled);

            responseCallback.onResponse(packet, e);
          } catch (final JSONException ex) {
            responseCallback.onResponse(
              null,
              new BluetoothMessagingException(
                "JSONException when parsing Auto-Lock response",
                ex
              )
            );
          }
        } else {
          responseCallback.onResponse(null, e);
        }
      }
    );
  }

  /**
   * Accepts 0 to 0xFFFF and rejects anything else before logging or sending. For example, 45
   * seconds with shouldInstantLock true is sent as 0x0000002D, and with false as 0x002D002D. With
   * 0 seconds the value is 0 either way, which sendGetAutoLockDuration reads back as not instant.
   */
  public PendingCommand sendSetAutoLockDuration(
          final int autoLockSeconds,
          final boolean shouldInstantLock,
          final ResponseCallback responseCallback
  ) throws BluetoothException {
    if (autoLockSeconds < 0 || autoLockSeconds > 0x0000FFFF) {
      throw new IllegalArgumentException(
              String.format(
                      "Auto-Lock duration autoLockSeconds = %d is not allowed. Legal values are 0 (don't lock the door) to 65536 seconds",
                      autoLockSeconds
              )
      );
    }
    LOG.info(
            "Setting Auto-Lock durations to be: autoLockSeconds = {}, shouldInstantLock = {}",
            autoLockSeconds,
            shouldInstantLock
    );
    // the upper 16 bits repeat the delay unless the lock should lock instantly
    int valueToSet =
            autoLockSeconds |
                    ((shouldInstantLock ? 0 : autoLockSeconds) << 16);
    final PendingCommand pendingCommand =
            sendSetParameter("RELOCK_SEC", valueToSet, responseCallback);

    return pendingCommand;
  }

  /**
   * Reads HOMEKIT_PAIRING_STATE and clears HOMEKIT_ADVT_ENABLED only when that state is 0. Any
   * other state returns without sending anything. Errors from either wait propagate.
   */
  public void disableHomeKitAdvertisingAndWait()
    throws BluetoothException, InterruptedException {
    final int pairingState = sendGetParameterAndWait(
      "HOMEKIT_PAIRING_STATE"
    );
    if (pairingState == 0) {
      sendSetParameterAndWait("HOMEKIT_ADVT_ENABLED", 0);
    }
  }

  /**
   * Module lock types get the longer unity timeout. The caller's callback receives the raw reply,
   * and the echoed value is not compared here.
   */
  public PendingCommand sendSetParameter(
    final String param,
    final int value,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    LOG.info("Setting parameter {}", param);
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSetParameter(txBuffer, param, value));

    final PendingCommand response = new PendingCommand(
            "SetParameter",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );

    if(lockType.isModule()) {
      response.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
      );
    }

    connection.enqueueCommand(response, false);
    return response;
  }

  /**
   * Treats the reply as confirmation only if the lock echoes the value it stored. For example,
   * asking for 5 and receiving 0 throws with both shown in hex.
   */
  public void sendSetParameterAndWait(final String param, final int value)
    throws BluetoothException, InterruptedException {
    LOG.info("Setting parameter {}", param);
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSetParameter(txBuffer, param, value));

    final JSONObject response =
    connection.enqueueCommandAndWait(
            "SetParameter",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            false);

    int lockValue;
    try {
      lockValue = response
        .getJSONObject("payload")
        .getInt("value");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    if (value != lockValue) {
      throw new BluetoothMessagingException(
        "Tried to set parameter %s to be 0x%X, but response indicates value 0x%X",
        param,
        value,
        lockValue
      );
    }
  }

  /**
   * Finishes on the lock's Acknowledge rather than waiting for a full response. The returned JSON
   * is discarded, so success means only that the wait did not throw.
   */
  public void sendSetClockAndWait(long unixTime)
    throws BluetoothException, InterruptedException {
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSetRTC(txBuffer, unixTime));
    ResponseWatcher.OneResponse setClockResponse = new ResponseWatcher.OneResponse("SetRTC");
    setClockResponse.setShouldFinishOnAcknowledge(true);
    connection.enqueueCommandAndWait(
      "SetRTC",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      false,
      setClockResponse
    );
  }

  /**
   * All five values go to the encoder unchanged. The method returns just the payload of the
   * TimeZone_Info reply, or throws if the reply has none.
   */
  public JSONObject sendSetTimeZoneOffsetAndWait(
    final byte index,
    final byte changeCount,
    final byte tzOffset,
    final long offset1,
    final long offset2
  ) throws BluetoothException, InterruptedException {
    LOG.info(
      "Setting Timezone Offsets {} {} {} {} {}",
      index,
      changeCount,
      tzOffset,
      offset1,
      offset2
    );
    ByteBuffer txBuffer;
    txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSetTimeZone(
      txBuffer,
      index,
      changeCount,
      tzOffset,
      offset1,
      offset2
    ));

    String commandName = "TimeZone_Info";
    JSONObject response =
      connection.enqueueCommandAndWait(
        commandName,
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false,
        new ResponseWatcher.OneResponse(commandName)
      );

    try {
      return response.getJSONObject("payload");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  /**
   * Indices and values come from the same entry, so the two buffers stay paired position by
   * position. Each Short is cut to its low byte, so 300 is sent as 44 and -1 as 0xFF. The entry
   * count is sent as a byte.
   */
  public PendingCommand sendSetUnityParams(
    @Size(min = 1, max = 4) final Map<UnityParameterIndex, Short> parameters,
    final ResponseCallback responseCallback)
      throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    ByteBuffer byteArrayForIndices = ByteBuffer.allocateDirect(parameters.size());
    ByteBuffer byteArrayForValues = ByteBuffer.allocateDirect(parameters.size());

    for (final Map.Entry<UnityParameterIndex, Short> param : parameters.entrySet()) {
      final UnityParameterIndex index = param.getKey();
      byteArrayForIndices.put(index.getLockCommKey());
      byteArrayForValues.put(param.getValue().byteValue());
    }

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockSetUnityParameters(
        txBuffer,
        byteArrayForIndices,
        byteArrayForValues,
        (byte) (parameters.size())
      )
    );

    final PendingCommand response = new PendingCommand(
            "SetUnity",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            responseCallback
    );
    response.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
    connection.enqueueCommand(response, false);

    return response;
  }

  /**
   * The watcher finishes on Acknowledge, so responseCallback can fire before the host has finished
   * resetting. The unity timeout covers the wait.
   */
  public void sendUnityHostFactoryReset(final ResponseCallback responseCallback) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockUnityHostFactoryReset(txBuffer));

    final ResponseWatcher.OneResponse nr = new ResponseWatcher.OneResponse("UnityHostFactoryReset");
    nr.setShouldFinishOnAcknowledge(true);

    final PendingCommand pendingCommand = new PendingCommand(
            "UnityHostFactoryReset",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            nr,
            responseCallback
    );
    pendingCommand.setTimeout(PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS);
    connection.enqueueCommand(pendingCommand, false);
  }

  /**
   * The reset type is narrowed to a byte. Like the unity reset, the command completes on
   * Acknowledge, with the 30-second timeout instead of the default.
   */
  public void sendFactoryReset(final int resetType, final ResponseCallback responseCallback)
    throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockFactoryReset(txBuffer, (byte) resetType));

    final ResponseWatcher.OneResponse factoryResetResponse = new ResponseWatcher.OneResponse("FactoryReset");
    factoryResetResponse.setShouldFinishOnAcknowledge(true);

    final PendingCommand pendingCommand = new PendingCommand(
            "FactoryReset",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            factoryResetResponse,
            responseCallback
    );
    pendingCommand.setTimeout(EXTENDED_FACTORY_RESET_TIME_OUT);
    connection.enqueueCommand(pendingCommand, false);
  }

  /**
   * Maps the credential type's string to the byte the slot commands expect: rf gives 1, pin 0,
   * finger 2 and face 4, and any other string gives 0xFF. A null type string makes the String
   * switch throw NullPointerException.
   */
  private byte getCredentialTypeByte(final Credential.Type type) {
    final byte credTypeByte;
    switch (type.getTypeStr()) {
      case "rf":
        credTypeByte = (byte) 1;
        break;
      case "pin":
        credTypeByte = (byte) 0;
        break;
      case "finger":
        credTypeByte = (byte) 2;
        break;
      case "face":
        credTypeByte = (byte) 4;
        break;
      default:
        credTypeByte = (byte) 0xFF;
    }
    return credTypeByte;
  }

  /**
   * Packs a decimal key code into seven bytes, two digits per byte. For example, 1234 gives 0x12
   * 0x34 followed by five 0xFF bytes, and 12345 gives 0x12 0x34 0x5F followed by four 0xFF bytes.
   */
  private static byte[] getKeyCodeBytesForString(final String keyCode) {
    if (keyCode == null) {
      throw new IllegalArgumentException("The keycode is null. This is not allowed");
    }
    // Accepts 4 to 8 characters. Eight digits fill four bytes and leave the last three at 0xFF, so
    // the seven-byte array cannot overflow.
    if (keyCode.length() < 4 || keyCode.length() > 8) {
      throw new IllegalArgumentException(
        String.format(
          "The keycode '%s' has %d characters. It should have 4-6 characters.",
          keyCode,
          keyCode.length()
        )
      );
    }
    try {
      final byte[] codeBytes = new byte[7];
      Arrays.fill(codeBytes, (byte) 0xFF);
      // two digits per byte, the first digit in the high nibble; unused nibbles stay 0xF
      for (int digitIndex = 0; digitIndex < keyCode.length(); digitIndex++) {
        final int digit = Integer.parseInt(keyCode.substring(digitIndex, digitIndex + 1));
        final int byteIndex = digitIndex / 2;
        if (digitIndex % 2 == 0) {
          // Masking with 0x0F keeps the low nibble's 0xF filler. Starting from 0xFF, digit 1 gives
          // 0x1F, and the next digit, 2, then replaces the low nibble to give 0x12.
          codeBytes[byteIndex] = (byte) ((codeBytes[byteIndex] & 0x0F) | digit << 4);
        } else {
          codeBytes[byteIndex] = (byte) ((codeBytes[byteIndex] & 0xF0) | digit);
        }
      }
      return codeBytes;
    } catch (Exception e) {
      throw new IllegalArgumentException(
        String.format("Could not convert keycode '%s' to a byte array\n%s", keyCode, e)
      );
    }
  }

  /**
   * Single-byte-slot form of the commit. The packed code is sent with the slot, and the
   * PendingCommand keeps its default timeout.
   */
  public PendingCommand sendSetCommitKeycode(
    final String keyCode,
    final int slot,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    final ByteBuffer codeBytes = ByteBuffer.allocateDirect(7);
    codeBytes.put(getKeyCodeBytesForString(keyCode));

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdCommitKeypad(txBuffer, codeBytes, slot)
    );

    final PendingCommand response = new PendingCommand(
      "KeyCode_Commit",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    connection.enqueueCommand(response, false);
    return response;
  }

  /**
   * Queued with a NoResponse watcher and no callback, so the method reports only encoding or
   * queueing failures.
   */
  public void sendNoOp() throws BluetoothException {
    LOG.info("Sending no op");
    ByteBuffer txBuffer;
    txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdNop(txBuffer));
    final ResponseWatcher.NoResponse nr = new ResponseWatcher.NoResponse();
    connection.enqueueCommand(
      "Nop",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      false,
      nr,
      null
    );
  }

  /**
   * No watcher is given, so the first reply the connection matches to ZWaveCmd is returned. Only
   * its payload is handed back, and the payload is not inspected.
   */
  public JSONObject sendZWaveCommandAndWait(
          @ZWaveCommand final int command)
    throws BluetoothException, InterruptedException {
    ByteBuffer txBuffer;
    txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdZWave(txBuffer, (byte) command));

    final JSONObject response =
      connection.enqueueCommandAndWait(
        "ZWaveCmd",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false
      );

    try {
      return response.getJSONObject("payload");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  /**
   * Non-blocking form of sendZWaveCommandAndWait. The command code is narrowed to a byte in the
   * same way.
   */
  public PendingCommand sendZWaveCommand(
    @ZWaveCommand int zWaveCommand,
    ResponseCallback responseCallback
  ) throws BluetoothException {
    ByteBuffer txBuffer;

    txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdZWave(txBuffer, (byte) zWaveCommand));

    final PendingCommand response = new PendingCommand(
      "ZWaveCmd",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    connection.enqueueCommand(response, false);
    return response;
  }

  /**
   * Records one observed door and lock position pair. isManual picks mode byte 1 over 3.
   */
  public PendingCommand sendMagnetometerCalibrationUpdate(
    @NonNull final DoorState doorState,
    @NonNull final LockState lockState,
    final boolean isManual,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    return sendMagnetometerCalibrationCommand(
      doorState,
      lockState,
      isManual,
      false,
      false,
      responseCallback
    );
  }

  /**
   * Asks the lock to validate the calibration collected so far. Both states are null, so their
   * bytes are sent as 0.
   */
  public PendingCommand sendMagnetometerCalibrationComplete(
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    return sendMagnetometerCalibrationCommand(
            null,
                    null,
                    false,
      true,
      false,
      responseCallback
    );
  }

  public PendingCommand sendMagnetometerCalibrationReset(
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    return sendMagnetometerCalibrationCommand(
            null,
                    null,
                    false,
            false,
      true,
      responseCallback
    );
  }

  /**
   * Shared builder for the three calibration commands. Validate and reset exclude each other, and
   * neither may carry door or lock state. Either violation throws before anything is encoded. Null
   * states become byte 0, and each boolean becomes 1 or 0.
   */
  private PendingCommand sendMagnetometerCalibrationCommand(
    final DoorState doorState,
    final LockState lockState,
    final boolean isManual,
    final boolean shouldValidateCalibration,
    final boolean shouldReset,
    final ResponseCallback responseCallback
  ) throws BluetoothException {
    if (shouldValidateCalibration && shouldReset) {
      throw new IllegalArgumentException(
        "Error - cannot validate and reset at the same time"
      );
    }
    if ((shouldValidateCalibration || shouldReset) && (doorState != null || lockState != null)) {
      throw new IllegalArgumentException(
        "Error - cannot update magnetometer information while committing or resetting"
      );
    }
    LOG.info(
      "Sending MagCal command with info:\nDoor: {}\nLock: {}\nisManual: {}\nValidate: {}\nReset: {}",
      doorState,
      lockState,
      isManual,
      shouldValidateCalibration,
      shouldReset
    );
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdCalibrateMag(
        txBuffer,
        doorState != null ? doorState.toMagCalByte() : (byte) 0,
        lockState != null ? lockState.toMagCalByte() : (byte) 0,
        isManual ? (byte) 1 : (byte) 3,
        shouldValidateCalibration ? (byte) 1 : (byte) 0,
        shouldReset ? (byte) 1 : (byte) 0
      )
    );

    final PendingCommand response = new PendingCommand(
      "MagCal",
      txBuffer,
      TransmitChannel.DATA_CHANNEL,
      responseCallback
    );
    connection.enqueueCommand(
      response,
      false
    );

    return response;
  }

  /**
   * Resets four consecutive slices, one blocking command each. For example, baseSlice 8 resets 8,
   * 9, 10 and 11. An exception from any slice stops the loop, and later slices are left untouched.
   */
  public void sendOtaResetClusterAndWait(final int baseSlice)
          throws BluetoothException, InterruptedException {
    LOG.info("Resetting cluster starting at {}", baseSlice);
    for (
            int currentSlice = baseSlice;
            currentSlice < (baseSlice + 4);
            currentSlice++
    ) {
      sendOtaResetSliceAndWait(currentSlice);
    }
  }

  /**
   * Uses flags 0 with eight zero bytes, where sendOtaResetSliceAndWait uses flags 3.
   */
  public JSONObject sendOtaSelectClusterAndWait(final int sliceIndex)
          throws BluetoothException, InterruptedException {
    LOG.info("Selecting OTA cluster at sliceIndex {}", sliceIndex);
    int flags = 0; //select cluster
    byte resetPattern[] = new byte[8];
    return sendOtaSetCurrentAndWait(sliceIndex, flags, resetPattern);
  }

  /**
   * byteArray may hold at most eight bytes, or put throws BufferOverflowException. The slice index
   * is narrowed to a byte.
   */
  protected JSONObject sendOtaSetCurrentAndWait(
          final int sliceIndex,
          final int flags,
          final byte byteArray[])
          throws BluetoothException, InterruptedException {
    ByteBuffer byteArrayBuffer = ByteBuffer.allocateDirect(8);
    byteArrayBuffer.put(byteArray);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockInitOTASetAndModifyCurrent(
                    txBuffer,
                    (byte) sliceIndex,
                    flags,
                    byteArrayBuffer
            )
    );

    // Tries up to three times, and only a BluetoothTimeoutException leads to a retry. Each attempt
    // re-sends the same encoded txBuffer with a new watcher keyed to OTA_Error. The third timeout
    // is rethrown, and any other exception leaves at once.
    for (int attempts = 3; attempts > 0; attempts--) {
      try {
        final ResponseWatcher.OneResponse response =
                new ResponseWatcher.OneResponse("OTA_Error");
        final JSONObject rval =
                connection.enqueueCommandAndWait(
                        "OTA_SetCurrentCluster",
                        txBuffer,
                        TransmitChannel.DATA_CHANNEL,
                        false,
                        response
                );

        return rval;
      } catch (BluetoothTimeoutException e) {
        if (attempts <= 1) {
          throw e;
        }
        LOG.warn(
                "OtaSetCurrent timed out. We'll retry up to {} more times",
                attempts - 1
        );
      }
    }
    throw new BluetoothMessagingException(
            "Failed to get a valid response for OtaSetCurrent"
    );
  }

  /**
   * Same call as sendOtaSelectClusterAndWait with flags 3 and an all-zero pattern, so it gets the
   * same three-attempt retry.
   */
  public JSONObject sendOtaResetSliceAndWait(final int sliceIndex)
          throws BluetoothException, InterruptedException {
    LOG.info("Resetting OTA slice {}", sliceIndex);
    int flags = 3;
    byte resetPattern[] = new byte[8];
    return sendOtaSetCurrentAndWait(sliceIndex, flags, resetPattern);
  }

  /**
   * Queues the reset with a watcher keyed to OTA_Error and returns the packet as received. The
   * caller must look at its header to tell success from error.
   */
  public JSONObject sendOtaResetAssetAndWait()
          throws BluetoothException, InterruptedException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockInitOTAResetAssetStore(txBuffer, (byte) 0)
    );
    final String desiredTag = "OTA_Error";
    final ResponseWatcher.OneResponse response =
            new ResponseWatcher.OneResponse(desiredTag);
    final JSONObject rval =
            connection.enqueueCommandAndWait(
                    "OTA_ResetAssetStore",
                    txBuffer,
                    TransmitChannel.DATA_CHANNEL,
                    false,
                    response
            );
    return rval;
  }

  /**
   * Each sliver must fit into 12 bytes, or put throws BufferOverflowException. The index is
   * narrowed to a byte, so index 300 is sent as 44. There is no watcher or callback, so the method
   * returns once the command is queued.
   */
  public void sendOtaWriteSliver(final int index, final byte[] payload)
          throws BluetoothException {
    LOG.info("Sending OTA sliver {}", index);
    final ByteBuffer byteArray =
            ByteBuffer.allocateDirect(12);

    byteArray.put(payload);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockOTAWriteSlice(txBuffer, (byte) index, byteArray)
    );
    final ResponseWatcher.NoResponse noResponse = new ResponseWatcher.NoResponse();
    connection.enqueueCommand(
            "OTA_WriteSlice",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            false,
            noResponse,
            null
    );
  }

  /**
   * Fire-and-forget form of the program command. Unlike sendOtaProgram, it does not wait, so
   * programming failures are not reported.
   */
  public void sendOtaProgramNoResponse() throws BluetoothException {
    LOG.warn(
            "Sending OTA Program command.  This should update the main CPU firmware"
    );
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockOTAProgram(txBuffer));

    final ResponseWatcher.NoResponse response = new ResponseWatcher.NoResponse();

    connection.enqueueCommand(
            "OTA_Program",
            txBuffer,
            TransmitChannel.DATA_CHANNEL,
            false,
            response,
            null
    );
  }

  /**
   * Both longs are narrowed to int before encoding. The watcher accepts either OTA_CreateAsset or
   * OTA_Error, and an OTA_Error reply is turned into BluetoothMessagingException, so a returned
   * packet is always the OTA_CreateAsset one.
   */
  public JSONObject sendOtaCreateAssetAndWait(
      final long assetSize,
      final long expectedCheckSum
  ) throws BluetoothException, InterruptedException {
    LOG.info("Creating Ota Asset with size {}, checksum {}", assetSize, expectedCheckSum);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockInitOTACreateAsset(
        txBuffer,
        (short) 1,
        (short) 10,
        (int) assetSize,
        (int) expectedCheckSum
      )
    );

    final String[] tags = { "OTA_CreateAsset", "OTA_Error" };
    final ResponseWatcher.OneResponse response =
      new ResponseWatcher.OneResponse(tags);
    final JSONObject rval =
      connection.enqueueCommandAndWait(
        "OTA_CreateAsset",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false,
        response
      );

    try {
      final String gotType = rval
              .getJSONObject("header")
              .getString("command");
      if (gotType.equals("OTA_Error")) {
        throw new BluetoothMessagingException(
                "OTA Error in response to command OtaCreateAsset"
        );
      }
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    return rval;
  }

  public OtaStatusResponse sendOtaGetStatusAndWait()
    throws BluetoothException, InterruptedException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockInitOTAQueryStatus(txBuffer)
    );

    // Up to three attempts, each with a fresh OtaStatusResponseListener made before the command is
    // queued. The command itself has no watcher or callback, so the reply is collected only
    // through that listener. Only a timeout is retried, and the third one is rethrown.
    for (int attempts = 3; attempts > 0; attempts--) {
      OtaStatusResponseListener otaStatusResponseListener = new OtaStatusResponseListener(
        connection
      );

      connection.enqueueCommand(
        "OTA_QueryStatus",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        false,
        null
      );
      try {
        final OtaStatusResponse otaStatusResponse =
          otaStatusResponseListener.waitForResponses();

        return otaStatusResponse;
      } catch (BluetoothTimeoutException e) {
        if (attempts <= 1) {
          throw e;
        }
        LOG.warn(
          "GetOtaStatus timed out. We'll retry up to {} more times",
          attempts - 1
        );
      }
    }
    throw new BluetoothMessagingException(
      "Failed to get a valid response for OtaGetStatus"
    );
  }

  /**
   * Success and failure are inverted here. A timeout or a connection exception during the wait
   * means the lock went silent to program itself, so the method returns normally. Any packet that
   * completes the OTA_Error watcher is treated as a failed program and throws.
   */
  public void sendOtaProgram()
    throws BluetoothException, InterruptedException {
    LOG.warn(
      "Sending OTA Program command.  This should update the ARM firmware"
    );
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockOTAProgram(txBuffer));
    try {
      final ResponseWatcher.OneResponse response =
              new ResponseWatcher.OneResponse("OTA_Error");
      connection.enqueueCommandAndWait(
              "OTA_Program",
              txBuffer,
              TransmitChannel.DATA_CHANNEL,
              false,
      response
      );
    } catch (BluetoothTimeoutException | BluetoothConnectionException e) {
      LOG.info(
              "There was no response to the OTA_Program command.  This means that the command was successful"
      );
      return;
    }

    throw new BluetoothMessagingException(
      "OTA Error in response to command OTA Program.  This means that programming failed, probably because the asset checksum of the transmitted firmware doesn't match the expected checksum"
    );
  }

  /**
   * The single-byte payload is the command's own byte value. The null check comes first because
   * getByteValue would otherwise fail on a null command.
   */
  public JSONObject sendJupiterOtaCommandAndWait(final JovianOtaProtocol.Commands command)
          throws BluetoothException, InterruptedException, IllegalArgumentException {
    if (command == null) {
      throw new IllegalArgumentException("Command cannot be null");
    }
    return sendJupiterOtaCommandAndWait(
            command,
            ByteBuffer.wrap(new byte[]{command.getByteValue()}));
  }

  /**
   * The payload goes out unchanged on the command channel. The watcher accepts any packet, so the
   * first reply is returned as is, and the command's toString() serves as the queue name.
   */
  public JSONObject sendJupiterOtaCommandAndWait(
          final JovianOtaProtocol.Commands command,
          final ByteBuffer payload
          )
          throws BluetoothException, InterruptedException {
    final ResponseWatcher.AnyResponse rec = new ResponseWatcher.AnyResponse();
    if (command == null) {
      throw new IllegalArgumentException("Command cannot be null");
    }
    if (payload == null) {
      throw new IllegalArgumentException("payload cannot be null");
    }
    return
            connection.enqueueCommandAndWait(
                    command.toString(),
                    payload,
                    TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL,
                    false,
                    rec
            );
  }

  /**
   * Raw payload on the Jupiter OTA data channel, with the same accept-anything watcher as the
   * command form.
   */
  public JSONObject sendJupiterOtaDataAndWait(final ByteBuffer payload)
          throws BluetoothException, InterruptedException {
    final ResponseWatcher.AnyResponse rec = new ResponseWatcher.AnyResponse();
    return connection.enqueueCommandAndWait(
            "jupiterOtaSendData",
            payload,
            TransmitChannel.JUPITER_OTA_DATA_CHANNEL,
            false,
            rec
    );
  }

  /**
   * Sends FINISH as a single byte without waiting for or reporting a reply.
   */
  public void sendJupiterOtaFinish() throws BluetoothException {
    final ResponseWatcher.NoResponse noResponse = new ResponseWatcher.NoResponse();
    final JovianOtaProtocol.Commands command = JovianOtaProtocol.Commands.FINISH;
    connection.enqueueCommand(
            command.toString(),
            ByteBuffer.wrap(new byte[]{command.getByteValue()}),
            TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL,
            false,
            noResponse,
            null
    );
  }

  /**
   * Returns only payload.unityLockFWVersions. A reply without it becomes
   * BluetoothMessagingException.
   */
  public JSONObject sendGetUnityHostLockFWVersionsAndWait()
          throws BluetoothException, InterruptedException {
    LOG.info("Getting status {}", "UnityLockFWVersions");
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockGetUnityLockFWVersions(txBuffer)
    );

    final ResponseWatcher.OneResponse response =
            new ResponseWatcher.OneResponse("UnityLockFWVersions");

    final JSONObject rval =
            connection.enqueueCommandAndWait(
                    "UnityLockFWVersions",
                    txBuffer,
                    TransmitChannel.DATA_CHANNEL,
                    false,
                    response
            );

    try {
      return rval
        .getJSONObject("payload")
        .getJSONObject("unityLockFWVersions");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  /**
   * Non-blocking form with the unity timeout. The callback receives the whole packet, not just the
   * unityHostInfo object.
   */
  public PendingCommand sendGetUnityHostLockInfo(final ResponseCallback responseCallback)
    throws BluetoothException {

    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockGetUnityHostLockInfo(txBuffer)
    );

    final PendingCommand pendingCommand = new PendingCommand(
              "UnityHostLockInfo",
              txBuffer,
              TransmitChannel.DATA_CHANNEL,
              responseCallback
      );
    pendingCommand.setTimeout(
              PendingCommand.DEFAULT_UNITY_TIMEOUT_RESPONSE_MS
    );
    connection.enqueueCommand(pendingCommand, false);

    return pendingCommand;
  }

  /**
   * Like sendGetUnityHostLockFWVersionsAndWait, this unwraps one nested object, here
   * unityHostInfo, and turns a missing key into BluetoothMessagingException.
   */
  public JSONObject sendGetUnityHostLockInfoAndWait()
    throws BluetoothException, InterruptedException {
    LOG.info("Getting status {}", "UnityHostLockInfo");
    ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
            AugustLockProtocol.augLockGetUnityHostLockInfo(txBuffer)
    );

    final ResponseWatcher.OneResponse response =
      new ResponseWatcher.OneResponse("UnityHostLockInfo");

    final JSONObject rval =
      connection.enqueueCommandAndWait(
              "UnityHostLockInfo",
              txBuffer,
              TransmitChannel.DATA_CHANNEL,
              false,
              response
      );

    try {
      return rval
        .getJSONObject("payload")
        .getJSONObject("unityHostInfo");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }
  }

  /**
   * Writes a 16-byte key at index 0 to 511 in three blocking steps on the security channel: upper
   * bytes, lower bytes, then commit. Each step must get its matching SEC_RESPONSE command before
   * the next is sent, so the commit never runs after a rejected write. Bad arguments throw
   * IllegalArgumentException before anything is sent.
   */
  public void sendWriteHandshakeKeyAndWait(
    final byte handshakeKey[],
    final int keyIndex
  ) throws BluetoothException, InterruptedException {
    if (handshakeKey == null) {
      throw new IllegalArgumentException("handshakeKey cannot be null");
    }
    if (handshakeKey.length != 16) {
      throw new IllegalArgumentException(
        String.format(
          "handshakeKey is only %d bytes. It should be %d bytes",
          handshakeKey.length,
          16
        )
      );
    }
    if (keyIndex < 0 || keyIndex > 511) {
      throw new IllegalArgumentException(
        String.format(
          "Handshake key index %d is outside of the permissible range [0,%d]",
          keyIndex,
          511
        )
      );
    }
    // Logs the key through getLoggableHandshakeKey, not the raw bytes.
    LOG.info(
      "Updating handshake key at index {} to be {}",
      keyIndex,
      AugustEncryption.Companion.getLoggableHandshakeKey(handshakeKey)
    );
    final ByteBuffer byteArray = ByteBuffer.allocateDirect(16);
    byteArray.put(handshakeKey);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdSecurityWriteUpperHandshakeKeyBytes(
        txBuffer,
        byteArray
      )
    );
    JSONObject response =
    connection.enqueueCommandAndWait(
            "SEC_WRITE_HK_UPPER_BYTES",
            txBuffer,
            TransmitChannel.SECURITY_CHANNEL,
            false,
            new ResponseWatcher.AnyResponse());
    String cmdType;
    try {
      // Security replies are read from a top-level command field, not from header.command as on
      // the data channel.
      cmdType = response.getString("command");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    if (!cmdType.equals("SEC_RESPONSE_HK_UPPER_BYTES")) {
      throw new BluetoothMessagingException(
        "Got response {} to command SEC_WRITE_HK_UPPER_BYTES",
        cmdType
      );
    }
    // txBuffer is reused. Each encoder call rebuilds it from the same 16-byte byteArray before it
    // is queued again.
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdSecurityWriteLowerHandshakeKeyBytes(
        txBuffer,
        byteArray
      )
    );
    response =
    connection.enqueueCommandAndWait(
            "SEC_WRITE_HK_LOWER_BYTES",
            txBuffer,
            TransmitChannel.SECURITY_CHANNEL,
            false,
            new ResponseWatcher.AnyResponse());

    try {
      cmdType = response.getString("command");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    if (!cmdType.equals("SEC_RESPONSE_HK_LOWER_BYTES")) {
      throw new BluetoothMessagingException(
        "Got response {} to command SEC_WRITE_HK_UPPER_BYTES",
        cmdType
      );
    }
    // The commit carries the key index. Only this step decides where the key is stored.
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdSecurityCommitHandshakeKey(
        txBuffer,
        byteArray,
        keyIndex
      )
    );
    response =
    connection.enqueueCommandAndWait(
            "SEC_COMMIT_HK_BYTES",
            txBuffer,
            TransmitChannel.SECURITY_CHANNEL,
            false,
            new ResponseWatcher.AnyResponse());
    try {
      cmdType = response.getString("command");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    if (!cmdType.equals("SEC_RESPONSE_HK_COMMIT_BYTES")) {
      throw new BluetoothMessagingException(
        "Got response {} to command SEC_COMMIT_HK_BYTES",
        cmdType
      );
    }
  }

  /**
   * ExtModule command with sub-byte 0. The OneResponse watcher completes on an ExtModuleStatus
   * reply, which goes to the callback.
   */
  public void getCurrentModuleInfo(
    final ResponseCallback responseCallback
  ) throws BluetoothException, InterruptedException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockExtModuleCommand(txBuffer, (byte) 0)
    );

    final ResponseWatcher.OneResponse moduleStatusResponse = new ResponseWatcher.OneResponse(
      "ExtModuleStatus"
    );

    final PendingCommand pendingCommand = new PendingCommand(
        "ExtModuleStatus",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        moduleStatusResponse,
        responseCallback
      );
    connection.enqueueCommand(pendingCommand, false);
  }

  /**
   * Asks for the external module's serial. The result arrives only through responseCallback, keyed
   * to an ExtModuleSerial reply.
   */
  public void getCurrentModuleSerialNumber(
    final ResponseCallback responseCallback
  ) throws BluetoothException, InterruptedException {
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();
    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockExtModuleSerial(txBuffer));

    final ResponseWatcher.OneResponse resp = new ResponseWatcher.OneResponse("ExtModuleSerial");

    final PendingCommand pendingCommand = new PendingCommand(
        "ExtModuleSerial",
        txBuffer,
        TransmitChannel.DATA_CHANNEL,
        resp,
        responseCallback
      );
    connection.enqueueCommand(pendingCommand, false);
  }

  /**
   * Index 0 is refused outright, and other indices must lie in 1 to 511. The single blocking
   * command must be answered with SEC_RESPONSE_HK_BLANK_BYTES, read from the top-level command
   * field.
   */
  public void sendDeleteHandshakeKeyAndWait(int keyIndex)
    throws BluetoothException, InterruptedException {
    if (keyIndex == 0) {
      throw new IllegalArgumentException(
        "Deleting handshake key at index 0 is not allowed. Without this key, there is a risk that nobody would be able to connect to the lock"
      );
    }
    if (keyIndex < 0 || keyIndex > 511) {
      throw new IllegalArgumentException(
        String.format(
          "Handshake key index %d is outside of the permissible range [0,%d]",
          keyIndex,
          511
        )
      );
    }
    LOG.info("Deleting handshake key at index {}", keyIndex);
    final ByteBuffer txBuffer = AugustLockProtocol.allocateSmallBuffer();

    AugustLockProtocol.checkStatus(
      AugustLockProtocol.augLockCmdSecurityDeleteHandshakeKey(
        txBuffer,
        keyIndex
      )
    );
    JSONObject response =
    connection.enqueueCommandAndWait(
            "SEC_HK_BLANK_BYTES",
            txBuffer,
            TransmitChannel.SECURITY_CHANNEL,
            false,
            new ResponseWatcher.AnyResponse());

    final String cmdType;
    try {
      cmdType = response.getString("command");
    } catch (JSONException e) {
      throw new BluetoothMessagingException(e);
    }

    if (!cmdType.equals("SEC_RESPONSE_HK_BLANK_BYTES")) {
      throw new BluetoothMessagingException(
        "Got response %s to command SEC_HK_BLANK_BYTES",
        cmdType
      );
    }
  }

  /**
   * Sends the Wi-Fi settings to the lock as nine packets without waiting for a response.
   */
  public void createWifiSetupCommandPackets400SeriesLock(
    final String ssid,
    final String password
  ) throws BluetoothException, InterruptedException {
    // Buffers for ssid and password are one byte longer than the text and are zero-initialized,
    // which leaves a trailing zero byte after each. The text is encoded with the platform default
    // charset, and a null ssid or password throws NullPointerException.
    ByteBuffer txBuffer = AugustLockProtocol.allocateLargeBuffer();

    byte[] ssidBytes = ssid.getBytes();
    byte[] passwordBytes = password.getBytes();
    ByteBuffer temp_ssid = ByteBuffer.allocateDirect(ssidBytes.length + 1);
    ByteBuffer temp_password = ByteBuffer.allocateDirect(
      passwordBytes.length + 1
    );

    List<ByteBuffer> paramList = new ArrayList<>();

    temp_ssid.put(ssidBytes);
    temp_password.put(passwordBytes);

    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockWifiSetupParams(
      txBuffer,
      temp_ssid,
      temp_password,
      TextUtils.isEmpty(password) ? (byte) 0 : (byte) 4,
      (byte) 0,
      (byte) 0,
      (byte) 0
    ));

    // All 108 parameter bytes are copied out so they can be cut into fixed 12-byte fragments.
    byte payloadArray[] = new byte[108];
    txBuffer.get(payloadArray);

    byte[] ary = new byte[18];
    ByteBuffer fragment = ByteBuffer.allocateDirect(12);
    ByteBuffer transmitByteArray = ByteBuffer.allocateDirect(18);

    // 108 bytes of parameters go out in nine 12 byte fragments, counting down to 0
    for (int chunk = 0; chunk <= 8; chunk++) {
      // Fragment n takes bytes 12n to 12n+11. For example, chunk 3 takes bytes 36 to 47 and is
      // sent with index 5.
      fragment.put(payloadArray, 12 * chunk, 12);
      ((Buffer) fragment).flip();
      AugustLockProtocol.checkStatus(
        AugustLockProtocol.augLockCmdWiFiSetup(
          transmitByteArray,
          (byte) (8 - chunk),
          fragment
        )
      );
      transmitByteArray.get(ary).array();
      // Copied into a new heap buffer because fragment and transmitByteArray are cleared and
      // reused on the next pass.
      ByteBuffer newarray = ByteBuffer.allocate(18);
      newarray.put(ary);
      paramList.add(newarray);
      ((Buffer) fragment).clear();
      ((Buffer) transmitByteArray).clear();
    }

    // All nine packets are queued back to back. Each watcher finishes on an Acknowledge header,
    // and the callback only logs errors, so the method returns without knowing whether the lock
    // accepted any of them.
    for (int index = 0; index < paramList.size(); index++) {
      ResponseWatcher.OneResponse paramResponseWatcher = new ResponseWatcher.OneResponse(
        "WifiSetupParamSent"
      ) {
        // Only the header's magic is checked. A packet without header or magic throws
        // JSONException out of this watcher.
        @Override
        public void onPacketReceived(JSONObject packet) throws JSONException {
          if (packet != null) {
            final JSONObject headerResponse = packet.getJSONObject(
              "header"
            );
            final String magic = headerResponse.getString("magic");

            if ("Acknowledge".equals(magic)) {
              isFinished = true;
            }
          }
        }
      };
      ResponseCallback pendingCallback = (packet, error) -> {
        if (error != null) {
          LOG.debug(
            "Received Exception for response. No need to do anything we will reach timeout and handle accordingly."
          );
        }
      };
      ByteBuffer paramPacket = paramList.get(index);
      final PendingCommand paramResponse = new PendingCommand(
        "WifiSetupParamSent",
        paramPacket,
        TransmitChannel.DATA_CHANNEL,
        paramResponseWatcher,
        pendingCallback
      );
      connection.enqueueCommand(paramResponse, false);
    }
  }

  /**
   * Unlike createWifiSetupCommandPackets400SeriesLock, this waits for the final packet's Response
   * and returns it. A null password becomes an empty string, which also selects security byte 0.
   */
  public JSONObject sendWifiCredentials(
    @NonNull final String ssid,
    @Nullable String password
  ) throws BluetoothException, InterruptedException {
    if (password == null) {
      password = "";
    }

    // A 108-byte direct buffer, the exact size the fragment loop reads.
    ByteBuffer txBuffer = ByteBuffer.allocateDirect(108);

    byte[] ssidBytes = ssid.getBytes();
    byte[] passwordBytes = password.getBytes();
    ByteBuffer temp_ssid = ByteBuffer.allocateDirect(ssidBytes.length + 1);
    ByteBuffer temp_password = ByteBuffer.allocateDirect(
      passwordBytes.length + 1
    );

    List<ByteBuffer> paramList = new ArrayList<>();

    temp_ssid.put(ssidBytes);
    temp_password.put(passwordBytes);

    AugustLockProtocol.checkStatus(AugustLockProtocol.augLockWifiSetupParams(
      txBuffer,
      temp_ssid,
      temp_password,
            TextUtils.isEmpty(password) ? (byte) 0 : (byte) 4,
      (byte) 0,
      (byte) 0,
      (byte) 0
    ));

    byte payloadArray[] = new byte[108];
    txBuffer.get(payloadArray);

    byte[] ary = new byte[18];
    ByteBuffer fragment = ByteBuffer.allocateDirect(12);
    ByteBuffer transmitByteArray = ByteBuffer.allocateDirect(18);

    // 108 bytes of parameters go out in nine 12 byte fragments, counting down to 0
    for (int chunk = 0; chunk <= 8; chunk++) {
      fragment.put(payloadArray, chunk * 12, 12);
      ((Buffer) fragment).flip();
      AugustLockProtocol.checkStatus(
        AugustLockProtocol.augLockCmdWiFiSetup(
          transmitByteArray,
          (byte) (8 - chunk),
          fragment
        )
      );
      transmitByteArray.get(ary).array();
      ByteBuffer newarray = ByteBuffer.allocate(18);
      newarray.put(ary);
      paramList.add(newarray);
      ((Buffer) fragment).clear();
      ((Buffer) transmitByteArray).clear();
    }

    // Only the first eight packets go out here with Acknowledge watchers. The last packet is held
    // back for the watcher that waits for the lock's final answer.
    for (int index = 0; index < paramList.size() - 1; index++) {
      ResponseWatcher.OneResponse paramResponseWatcher = new ResponseWatcher.OneResponse("WifiSetupParamSent") {
        @Override
        public void onPacketReceived(JSONObject packet) throws JSONException {
          if (packet != null) {
            final JSONObject headerResponse = packet.getJSONObject(
              "header"
            );
            final String magic = headerResponse.getString("magic");

            if ("Acknowledge".equals(magic)) {
              isFinished = true;
            }
          }
        }
      };

      ResponseCallback pendingCallback = (packet, error) -> {
      if (error != null) {
        LOG.debug(
                  "Received Exception for response. No need to do anything we will reach timeout and handle accordingly."
                );
        }
      };
      ByteBuffer paramPacket = paramList.get(index);
      final PendingCommand paramResponse = new PendingCommand(
              "WifiSetupParamSent",
        paramPacket,
        TransmitChannel.DATA_CHANNEL,
        paramResponseWatcher,
        pendingCallback
      );
      connection.enqueueCommand(paramResponse, false);

    }

    // Process Last Packet
    CountDownLatch lock = new CountDownLatch(1);
    // Passes the final packet from the watcher's thread back to the waiting caller.
    AtomicReference<JSONObject> lastPacketResponse = new AtomicReference<>();

    // Finishes only on a Response header. An Acknowledge for the last packet is ignored, so the
    // command stays pending until the real answer or its timeout.
    final ResponseWatcher.OneResponse oneResponse = new ResponseWatcher.OneResponse("WifiSetupParamSent") {
      @Override
      public void onPacketReceived(JSONObject packet) throws JSONException {
        if (packet != null) {
          final JSONObject headerResponse = packet.getJSONObject("header");
          final String magic = headerResponse.getString("magic");

          if ("Response".equals(magic)) {
            isFinished = true;
            lastPacketResponse.set(packet);
            lock.countDown();
          }
        }
      }
    };
    // Releases the latch early on any error, leaving lastPacketResponse null so the method throws
    // instead of waiting out the full 60 seconds.
    ResponseCallback lockReleaseCallback = (packet, error) -> {
      if (error != null) {
        lock.countDown();
      }
    };


    ByteBuffer lastpktByteBuffer = paramList.get(paramList.size() - 1);

    final PendingCommand lastPacketCmd = new PendingCommand(
            "WifiSetupParamSent",
      lastpktByteBuffer,
      TransmitChannel.DATA_CHANNEL,
              oneResponse,
              lockReleaseCallback
    );
    // Matches the PendingCommand timeout to the 60-second latch wait below.
    lastPacketCmd.setTimeout(SIXTY_SEC_TIMEOUT_MS);
    connection.enqueueCommand(lastPacketCmd, false);

    // The boolean from await is not checked. A timeout is caught by the null test that follows.
    lock.await(SIXTY_SEC_TIMEOUT_SEC, TimeUnit.SECONDS);

    // A null result covers a latch timeout, an error callback, and a wait that ended before any
    // Response packet.
    if (lastPacketResponse.get() == null) {
      throw new BluetoothException("Exception for last packet");
    }

    return lastPacketResponse.get();
  }
}
