/*
 * Runs a one-at-a-time command and response exchange with a lock over Bluetooth characteristics.
 * Callers enqueue commands: when the connection is ready a command is encrypted for its channel
 * (raw before authorization and on the Jupiter OTA channels), written through the
 * AugustBluetoothManager singleton, and a response timeout is armed; otherwise it waits in
 * transmitQueue. Each incoming characteristic change is mapped back to a channel, decrypted and
 * parsed to JSON (or parsed as binary for OTA), fed to the pending command's ResponseWatcher, and
 * once that watcher reports finished the command's callback runs, state returns to ready and the
 * next queued command goes out. Manager state changes move the connection to Authorized,
 * Disconnecting or Disabled, and a dropped link fails every outstanding command. The synchronized
 * methods share state, pendingCommand, responseTimeout and the queue through the instance monitor.
 */
package com.tallevo.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.AugustLockProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.exceptions.BluetoothTimeoutException;
import com.tallevo.proto.JovianOtaProtocol;
import com.tallevo.util.Data;
import com.tallevo.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class AugustBluetoothConnection implements AugustBluetoothManager.Listener {
    private static final Logger LOG = LoggerFactory.getLogger(AugustBluetoothConnection.class);

    /**
     * Starts as Disabled only so the constructor's switch to Authorizing_ReadyToSend counts as a
     * change; the listener set is still empty then, so nobody is notified of that first
     * transition.
     */
    private State state = State.Disabled;

    /**
     * Authorizing_* states cover the phase before the lock grants ciphers, when packets are sent
     * unencrypted; Authorized_* states encrypt. Each WaitingFor* state records which channel the
     * reply is expected on, and onCharacteristicChanged uses it to decide whether an incoming
     * packet belongs to the pending command.
     */
    public enum State {
        Disabled,
        Authorizing_ReadyToSend,
        Authorizing_WaitingForResponse,
        Authorized_ReadyToSend,
        Authorized_WaitingForDataResponse,
        Authorized_WaitingForSecurityResponse,
        Authorized_WaitingForJupiterOTAResponse,
        Disconnecting
    }

    /**
     * For sending, DATA and SECURITY map to the WRITE and SECURE_WRITE characteristics; for
     * receiving, READ and SECURE_READ map back to them. The two Jupiter OTA channels use OTA_COMM
     * and OTA_DATA in both directions.
     */
    public enum TransmitChannel {
        DATA_CHANNEL,
        SECURITY_CHANNEL,
        JUPITER_OTA_COMMAND_CHANNEL,
        JUPITER_OTA_DATA_CHANNEL
    }

    /**
     * Both callbacks are posted to the main thread with ThreadUtil.runLaterOnMainThread, so they
     * run after the change or packet has been handled and the connection may already be in a later
     * state.
     */
    public interface Listener {
        void onConnectionStateChanged(State oldState, State newState);

        void onReceivedPacket(JSONObject incomingPacket);
    }

    /**
     * Invoked from finishPendingCommand with either the finishing packet and a null error, or a
     * null packet and an error (response timeout, dropped link, or a messaging failure during
     * authorization). In those paths it runs on the thread that holds this connection's monitor,
     * so it must not block waiting on another thread that needs this connection.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject incomingPacket, BluetoothException error);
    }

    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second add of the same
     * listener, so each registered listener is notified once per event.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private final ServiceUUID serviceUUID;
    /**
     * Holds the session ciphers; until hasCiphers() is true, security-channel replies cannot be
     * decrypted here and are passed on as hex.
     */
    public final AugustEncryption encryption = new AugustEncryption();

    /**
     * Set to construction time so getDurationSinceLastTransmit measures from creation until the
     * first write succeeds.
     */
    private long timeOfLastTransmit = System.currentTimeMillis();

    /**
     * Timeout armed for the command most recently sent; null when that command expected no reply.
     * Cancelled when the command finishes, is cancelled, or its write fails.
     */
    private Runnable responseTimeout;

    /**
     * The command most recently transmitted; cleared by finishPendingCommand and cancelCommand,
     * and replaced by the next sendCommand.
     */
    private PendingCommand pendingCommand;
    /**
     * Commands waiting while another is in flight; normally appended, but immediate ones go to
     * index 0, and sendNextCommandFromQueue always takes index 0.
     */
    private final ArrayList<PendingCommand> transmitQueue = new ArrayList<>();

    /**
     * The constructor enters Authorizing_ReadyToSend so the first command, sent before any ciphers
     * exist, goes out unencrypted.
     */
    public AugustBluetoothConnection(ServiceUUID serviceUUID) {
        this.serviceUUID = serviceUUID;

        setState(State.Authorizing_ReadyToSend);

        // Registration is the only place this connection subscribes to the manager; once
        // onBluetoothManagerStateChanged unregisters it, this instance receives no further manager
        // events.
        AugustBluetoothManager.getInstance().addListener(this);
    }

    /**
     * @param incomingPacket - the packet that finished the pending command, or null if there is none
     * @param error          - if there was a problem with the PendingCommand, then this error can be
     *                       referenced by the invoker of the connection. If there is no error message, then the value
     *                       will be null
     */
    private void finishPendingCommand(JSONObject incomingPacket, BluetoothException error) {
        if (error == null) {
            LOG.info("Finishing pending command '{}'", pendingCommand);
        } else {
            LOG.warn("Finishing pending command '{}' with exception", pendingCommand, error);
        }

        // The caller must ensure pendingCommand is non-null, since its responseCallback is read
        // below. The field is cleared before the callback runs, and the callers change state only
        // after this returns, so a command enqueued from inside the callback still lands in the
        // queue instead of being sent over the finishing command.
        PendingCommand command = pendingCommand;
        // Cancelling the armed timeout keeps a completed command from also being failed later; the
        // timeout runnable additionally checks that its command is still pending.
        ThreadUtil.cancel(responseTimeout);
        pendingCommand = null;

        final ResponseCallback cb = command.responseCallback;
        if (cb != null) {
            cb.onResponse(incomingPacket, error);
        } else {
            LOG.info("No response callback for command {}", command);
        }
    }

    /**
     * Decrypts by channel, picks the protocol parser from the current state and channel, checks
     * the parser status, then reads the parsed JSON text out of a fixed 512-byte buffer.
     */
    private JSONObject parsePacketToJSON(TransmitChannel channel, byte[] packet)
            throws JSONException, BluetoothMessagingException {
        /*
         * Jupiter OTA sends binary packets instead of JSON - don't try to parse them.
         */
        byte[] bytes;
        switch (channel) {
            case DATA_CHANNEL:
                bytes = encryption.decryptDataPacket(packet);
                break;

            case SECURITY_CHANNEL:
                // Without local ciphers a security reply is returned as {"hexBytes": ...} with no
                // decryption and no status check, so that JSON has no header field.
                if (encryption.hasCiphers()) {
                    bytes = encryption.decryptSecurityPacket(packet);
                } else {
                    LOG.debug("We're using an online key, so we can't decrypt the packet locally");
                    JSONObject json = new JSONObject();
                    json.put("hexBytes", Data.bytesToHex(packet));
                    return json;
                }
                break;

            case JUPITER_OTA_COMMAND_CHANNEL:
            case JUPITER_OTA_DATA_CHANNEL:
                throw new BluetoothMessagingException("Unsupported transmit channel %s inside parsePacketToJson", channel);

            default:
                throw new BluetoothMessagingException("Unrecognized transmit channel %s inside parsePacketToJson", channel);
        }

        // The decrypted bytes are copied into a direct buffer for the protocol parser, which
        // writes JSON text into the 512-byte jsonBuffer; a reply longer than 512 bytes of text
        // cannot be held there.
        final ByteBuffer decryptedPacket = ByteBuffer.allocateDirect(bytes.length);
        decryptedPacket.put(bytes);
        final ByteBuffer jsonBuffer = ByteBuffer.allocateDirect(512);

        byte status;
        // In authorized states the channel chooses the data or security parser; while authorizing
        // only security-channel packets are accepted. Authorized_WaitingForJupiterOTAResponse is
        // not listed, so a data or security packet arriving then reaches the default and throws,
        // which onCharacteristicChanged logs.
        switch (state) {
            case Authorized_ReadyToSend:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                switch (channel) {
                    case DATA_CHANNEL:
                        LOG.debug("Parsing incoming packet using parseResponsePacket");
                        status = AugustLockProtocol.parseResponsePacket(decryptedPacket, jsonBuffer);
                        break;

                    case SECURITY_CHANNEL:
                        LOG.debug("Parsing incoming packet using parseSecurityResponsePacket");
                        status = AugustLockProtocol.parseSecurityResponsePacket(decryptedPacket, jsonBuffer);
                        break;

                    case JUPITER_OTA_COMMAND_CHANNEL:
                    case JUPITER_OTA_DATA_CHANNEL:
                        throw new BluetoothMessagingException("Jupiter OTA packets do not need to be decrypted");

                    default:
                        throw new BluetoothMessagingException("Unrecognized transmit channel %s inside parsePacketToJson", channel);
                }
                break;

            case Authorizing_WaitingForResponse:
                if (channel != TransmitChannel.SECURITY_CHANNEL) {
                    throw new BluetoothMessagingException("While in state %s, we shouldn't be receiving updates on channel %s",
                            state, channel);
                }
                LOG.debug("Parsing incoming packet using parseSecurityResponsePacket");
                status = AugustLockProtocol.parseSecurityResponsePacket(decryptedPacket, jsonBuffer);
                break;

            default:
                throw new BluetoothMessagingException("Can't parse incoming packet when in state {}", state);
        }

        AugustLockProtocol.checkStatus(status);

        byte[] jsonRaw = new byte[512];
        jsonBuffer.get(jsonRaw);
        int end;
        // Finds the first NUL terminator, or stops at 512 if there is none. Example: bytes '{',
        // '}', 0, ... give end = 2 and the string "{}".
        for (end = 0; end < 512 && jsonRaw[end] != '\0'; end++) {
        }
        jsonRaw = Arrays.copyOfRange(jsonRaw, 0, end);

        String jsonStr = new String(jsonRaw, StandardCharsets.UTF_8);
        LOG.info("Packet received from lock = {}", jsonStr);

        return new JSONObject(jsonStr);
    }

    /**
     * This method is synchronized because it will modify the current pending command, and we don't
     * want a responseTimeout to be processed concurrently with sendCommand
     */
    private synchronized void sendCommand(final PendingCommand command) throws BluetoothException {
        LOG.info("Sending command {} with packet {} on channel {}", command.command, Data.bytesToHex(command.txPacket), command.txChannel);

        // Only the two ReadyToSend states can transmit; every WaitingFor state throws here, so
        // callers must move state back to a ready state before calling, as enqueueCommand and the
        // post-finish paths do. Before authorization the packet is sent raw whatever its channel.
        final byte[] bytes;
        switch (state) {
            case Authorizing_ReadyToSend:
                bytes = command.txPacket;
                break;

            case Authorized_ReadyToSend:
                switch (command.txChannel) {
                    case DATA_CHANNEL:
                        bytes = encryption.encryptDataPacket(command.txPacket);
                        break;

                    case SECURITY_CHANNEL:
                        bytes = encryption.encryptSecurityPacket(command.txPacket);
                        break;

                    case JUPITER_OTA_COMMAND_CHANNEL:
                    case JUPITER_OTA_DATA_CHANNEL:
                        bytes = command.txPacket;
                        break;

                    default:
                        throw new BluetoothMessagingException("Unexpected channel %s when trying to send command %s",
                                command.txChannel, command.command);
                }
                break;

            default:
                throw new BluetoothMessagingException("Unhandled state %s inside sendCommand", state);
        }

        // A timeout is armed only when the watcher is not already finished, that is, when a reply
        // is expected. It is armed before the write, and the write failure path below cancels it.
        if (!command.responseWatcher.isFinished()) {
            AugustBluetoothConnection self = this;

            // Runs later on the main thread and takes the monitor, so it cannot interleave with a
            // send or an incoming packet. It fails the command only if the connection is still
            // waiting and this exact command is still pending. Example: A finishes, B is sent,
            // then A's late timeout fires; A != pendingCommand, so it returns without touching B.
            responseTimeout = () -> {
                synchronized (self) {
                   switch (self.state) {
                       case Authorizing_WaitingForResponse:
                       case Authorized_WaitingForDataResponse:
                       case Authorized_WaitingForSecurityResponse:
                       case Authorized_WaitingForJupiterOTAResponse:
                           if (command != self.pendingCommand) {
                               LOG.warn("Timeout for {} occurred while this.pendingCommand = {}. This timeout will be ignored",
                                       command, self.pendingCommand);
                               return;
                           }
                           LOG.warn("This is the expected condition. Fall through to execute the timeout code below");

                           LOG.error("Timeout while waiting for response to {}", command);

                           // The error reports command.timeoutMs, the same delay the runnable was
                           // scheduled with.
                           self.finishPendingCommand(null, new BluetoothTimeoutException("No response received after %d ms", command.timeoutMs));

                           // State goes back to the ready state of the current phase so
                           // sendCommand will accept the next queued command.
                           switch (self.state) {
                               case Authorized_WaitingForDataResponse:
                               case Authorized_WaitingForSecurityResponse:
                               case Authorized_WaitingForJupiterOTAResponse:
                                   self.setState(State.Authorized_ReadyToSend);
                                   break;
                               case Authorizing_WaitingForResponse:
                                   self.setState(State.Authorizing_ReadyToSend);
                                   break;

                               default:
                                   LOG.error("Unhandled state {} inside responseTimeout", self.state);
                           }
                           // Draining the queue here keeps a lost reply from stalling every
                           // command queued behind it.
                           self.sendNextCommandFromQueue();
                           break;

                       default:
                           LOG.warn("ResponseTimeout for {} in state {} means that state changed before timeout could be cancelled",
                                   command, self.state);
                   }
                }
            };
            ThreadUtil.runLaterOnMainThread(responseTimeout, command.timeoutMs);
        } else {
            responseTimeout = null;
            LOG.debug("There is no expected response for command {}.  No need for a timeout", command);
        }

        try {
            // Each channel writes to its own characteristic: data to WRITE, security to
            // SECURE_WRITE, OTA data to OTA_DATA, OTA command to OTA_COMM.
            ServiceUUID.ServicePair characteristic;

            switch (command.txChannel) {
                case DATA_CHANNEL:
                    characteristic = serviceUUID.getService(ServiceUUID.ServiceType.WRITE);
                    break;

                case SECURITY_CHANNEL:
                    characteristic = serviceUUID.getService(ServiceUUID.ServiceType.SECURE_WRITE);
                    break;

                case JUPITER_OTA_DATA_CHANNEL:
                    characteristic = serviceUUID.getService(ServiceUUID.ServiceType.OTA_DATA);
                    break;

                case JUPITER_OTA_COMMAND_CHANNEL:
                    characteristic = serviceUUID.getService(ServiceUUID.ServiceType.OTA_COMM);
                    break;

                default:
                    throw new BluetoothMessagingException("Unrecognized PendingCommand.txChannel %s inside sendCommand", command.txChannel);
            }

            transmitBytes(bytes, characteristic);
        } catch (BluetoothException e) {
            // On a failed write the timeout is cancelled and the exception propagates;
            // pendingCommand and state are not yet changed, so the connection stays ready to send.
            if (responseTimeout != null) {
                ThreadUtil.cancel(responseTimeout);
            }
            throw e;
        }

        // Recorded only after a successful write, including for commands that expect no reply.
        pendingCommand = command;

        // The switch sees the state from before the send. The connection moves to a WaitingFor
        // state only when a reply is expected; otherwise it stays ready.
        switch (state) {
            case Authorizing_ReadyToSend:
                if (!command.responseWatcher.isFinished()) {
                    setState(State.Authorizing_WaitingForResponse);
                }
                break;

            case Authorized_ReadyToSend:
                if (!command.responseWatcher.isFinished()) {
                    switch (command.txChannel) {
                        case DATA_CHANNEL:
                            setState(State.Authorized_WaitingForDataResponse);
                            break;

                        case SECURITY_CHANNEL:
                            setState(State.Authorized_WaitingForSecurityResponse);
                            break;

                        case JUPITER_OTA_COMMAND_CHANNEL:
                        case JUPITER_OTA_DATA_CHANNEL:
                            setState(State.Authorized_WaitingForJupiterOTAResponse);
                            break;

                        default:
                            throw new BluetoothMessagingException("Unrecognized transmit channel {} inside sendCommand", command.txChannel);
                    }
                } else {
                    // A NoResponse command gets no reply, so the next queued command can be sent right away
                    final ResponseWatcher responseWatcher = command.responseWatcher;
                    // Only a NoResponse watcher drains the queue here; because
                    // sendNextCommandFromQueue calls back into sendCommand, a run of queued
                    // no-reply commands is sent one after another until one expects a reply or the
                    // queue empties.
                    if (responseWatcher != null) {
                        if (responseWatcher instanceof ResponseWatcher.NoResponse) {
                            sendNextCommandFromQueue();
                        }
                    }
                }
                break;

            default:
                LOG.error("Unhandled state {} inside sendCommand", state);
        }
    }

    /**
     * Sends at most one successful command per call: the loop ends after the first send that
     * returns normally or when the queue is empty, and a command whose send throws is logged and
     * discarded before trying the next one.
     */
    private synchronized void sendNextCommandFromQueue() {
        while (true) {
            try {
                if (transmitQueue.size() == 0) {
                    // Nothing left in the queue
                    break;
                }

                PendingCommand next = transmitQueue.remove(0);
                LOG.info("Popped command {} from the front of the queue.  Queue size = {}", next, transmitQueue.size());
                sendCommand(next);
                break;
            } catch (BluetoothException e) {
                LOG.error("Failed to send command inside sendNextCommandFromQueue.  Will move on to the next command", e);
            }
        }
    }

    /**
     * Setting the current state again is a no-op, so listeners see only real transitions. Old and
     * new values are captured into the posted callbacks, so each listener gets this transition
     * even if state moves on before it runs.
     */
    private synchronized void setState(State newState) {
        if (state.equals(newState)) {
            // ignore a change to the current state
            return;
        }

        State old = state;
        LOG.debug("Changing Connection state from {} to {}", old, newState);
        state = newState;
        for (Listener l : listeners) {
            ThreadUtil.runLaterOnMainThread(() -> l.onConnectionStateChanged(old, newState));
        }
    }

    /**
     * The timestamp is updated only after writeCharacteristic returns without throwing.
     */
    private synchronized void transmitBytes(byte[] packet, ServiceUUID.ServicePair characteristic) throws BluetoothConnectionException {
        AugustBluetoothManager.getInstance().writeCharacteristic(characteristic, packet);
        LOG.debug("Started to transmit packet {}", Data.bytesToHex(packet));
        timeOfLastTransmit = System.currentTimeMillis();

    }

    public synchronized void addListener(Listener l) {
        listeners.add(l);
    }

    /**
     * If the command is the one in flight in one of the three listed waiting states, its reply is
     * abandoned: the timeout is cancelled, pendingCommand cleared and state returned to ready, and
     * its callback is not invoked. A late reply then arrives in a ready state: passed only to
     * listeners when authorized, dropped when authorizing. Otherwise the command is removed from
     * the queue if present.
     */
    public synchronized void cancelCommand(PendingCommand commandToCancel) {
        LOG.info("Cancelling pendingCommand {}", commandToCancel);

        switch (state) {
            case Authorizing_WaitingForResponse:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                if (pendingCommand == commandToCancel) {
                    LOG.debug("PendingCommand {} is the active command - it has already been transmitted.  We'll ignore the response", commandToCancel);
                    ThreadUtil.cancel(responseTimeout);
                    pendingCommand = null;
                    if (state == State.Authorizing_WaitingForResponse) {
                        setState(State.Authorizing_ReadyToSend);
                    } else {
                        setState(State.Authorized_ReadyToSend);
                    }
                    return;
                }

                break;
        }

        // remove(Object) takes out the first queued entry equal to the given command, if any.
        if (transmitQueue.remove(commandToCancel)) {
            LOG.debug("PendingCommand {} was removed from the transmit queue", commandToCancel);
        } else {
            LOG.warn("Could not cancel pendingCommand {}.  There is no record of this pendingCommand. Perhaps its response has already been received and processed?", commandToCancel);
        }
    }

    /**
     * Milliseconds since the last successful write, or since construction if none has succeeded.
     */
    public long getDurationSinceLastTransmit() {
        return System.currentTimeMillis() - timeOfLastTransmit;
    }

    /**
     * Permission comes from the ciphers only in the three listed authorized states; every other
     * state, including Authorized_WaitingForJupiterOTAResponse, reports None.
     */
    public synchronized AugustEncryption.PermissionLevel getPermissionLevel() {
        switch (state) {
            case Authorized_ReadyToSend:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
                return encryption.getPermissionLevel();

            default:
                return AugustEncryption.PermissionLevel.None;
        }
    }

    public State getState() {
        return state;
    }

    @Override
    public synchronized void onBluetoothManagerStateChanged(AugustBluetoothManager.State oldState, AugustBluetoothManager.State newState) {
        // Each listed manager state means the link to the lock is gone: this connection
        // unregisters, becomes Disabled, and fails the pending command and every queued command
        // with one shared error. Disabled is set first, so a callback that tries to enqueue gets a
        // BluetoothConnectionException.
        switch (newState) {
            case Uninitialized:
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Connecting:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
                // Bluetooth disconnected: fail the pending command and every queued command
                AugustBluetoothManager.getInstance().removeListener(this);
                setState(State.Disabled);

                BluetoothConnectionException error = new BluetoothConnectionException("Timeout because connection was dropped");

                if (pendingCommand != null) {
                    finishPendingCommand(null, error);
                }

                while (!transmitQueue.isEmpty()) {
                    // Each queued command is moved into pendingCommand so finishPendingCommand can
                    // deliver the error to it; the queue ends empty and pendingCommand ends null.
                    pendingCommand = transmitQueue.remove(0);
                    finishPendingCommand(null, error);
                }
                break;

            case Disconnecting:
                if (state == State.Disabled) {
                    LOG.debug("BluetoothConnection is already in state Disabled when BluetoothManager is changing from {} to {}", oldState, newState);
                } else {
                    setState(State.Disconnecting);
                }
                break;

            // Connected states before authorization need no action; the connection stays in its
            // Authorizing phase.
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
                break;

            case Connected_Authorized:
                // Authorization completion moves to Authorized_ReadyToSend from any state except
                // the two where a data or security reply is still awaited, which keeps those
                // commands in flight.
                switch (state) {
                    case Authorized_WaitingForDataResponse:
                    case Authorized_WaitingForSecurityResponse:
                        break;

                    default:
                        setState(State.Authorized_ReadyToSend);
                        break;
                }
                break;

            default:
                LOG.warn("AugustBluetoothConnection doesn't know what to do in AugustBluetoothManager.State = {}", newState);
        }
    }

    /**
     * Write completion needs no handling; progress is driven by incoming packets and response
     * timeouts.
     */
    public synchronized void onCharacteristicWrite() {
    }

    public synchronized void onCharacteristicChanged(ServiceUUID.ServicePair characteristic, byte[] packet) {
        // In Authorized_ReadyToSend no command is waiting, so a packet is only parsed and passed
        // to listeners. Disabled, Disconnecting and Authorizing_ReadyToSend drop incoming packets
        // without parsing.
        switch (state) {
            case Authorized_ReadyToSend:
                LOG.info("Received packet from the lock while in state {}. This could be manual state change or some other special packet.  Decrypting and parsing it", state);
                break;

            case Authorizing_WaitingForResponse:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Authorized_WaitingForJupiterOTAResponse:
                LOG.info("Received packet from the lock while in state {}. Decrypting and parsing it", state);
                break;

            default:
                LOG.warn("Received packet while in state {}.  This packet will be ignored", state);
                return;
        }

        JSONObject incomingPacket = null;
        try {
            // The characteristic the packet arrived on decides the channel; an unknown
            // characteristic throws a BluetoothMessagingException handled in the catch below.
            TransmitChannel channel;
            if (characteristic.equals(serviceUUID.getService(ServiceUUID.ServiceType.READ))) {
                channel = TransmitChannel.DATA_CHANNEL;
            } else if (characteristic.equals(serviceUUID.getService(ServiceUUID.ServiceType.SECURE_READ))) {
                LOG.info("This packet was received on the Security channel");
                channel = TransmitChannel.SECURITY_CHANNEL;
            } else if (characteristic.equals(serviceUUID.getService(ServiceUUID.ServiceType.OTA_COMM))) {
                channel = TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL;
            } else if (characteristic.equals(serviceUUID.getService(ServiceUUID.ServiceType.OTA_DATA))) {
                channel = TransmitChannel.JUPITER_OTA_DATA_CHANNEL;
            } else {
                throw new BluetoothMessagingException("Unexpected characteristic %s when trying to process incoming packet", characteristic);
            }

            // OTA parsing uses the pending command's name to interpret the binary reply.
            if (channel == TransmitChannel.JUPITER_OTA_DATA_CHANNEL || channel == TransmitChannel.JUPITER_OTA_COMMAND_CHANNEL) {
                // For Jupiter OTA, the packet doesn't need to be decrypted, and it is always binary instead of JSON
                incomingPacket = JovianOtaProtocol.parseResponsePacket(
                        pendingCommand.command,
                        packet
                );
            } else {
                incomingPacket = parsePacketToJSON(channel, packet);
            }

            // A reply finishes the pending command only when it arrives on the channel that
            // command was sent on and its watcher then reports finished; the command is finished
            // before state is reset and the queue is drained.
            switch (state) {
                case Authorized_ReadyToSend:
                    break;

                case Authorizing_WaitingForResponse:
                    pendingCommand.responseWatcher.onPacketReceived(incomingPacket);
                    if (pendingCommand.responseWatcher.isFinished()) {
                        finishPendingCommand(incomingPacket, null);
                        setState(State.Authorizing_ReadyToSend);
                        sendNextCommandFromQueue();
                    } else {
                        // do nothing - the connection has set the state to WaitingForResponse already.  We can't do anything until the connection is finished
                    }
                    break;

                case Authorized_WaitingForDataResponse:
                    if (channel != TransmitChannel.DATA_CHANNEL) {
                        LOG.warn("Packet received on channel {} is irrelevant to the pending command {}", channel, pendingCommand);
                    } else {
                        // Only Acknowledge and Response headers are offered to the watcher; a
                        // packet without header or magic makes getJSONObject or getString throw
                        // JSONException, which the catch logs.
                        switch (incomingPacket.getJSONObject("header").getString("magic")) {
                            case "Acknowledge":
                            case "Response":
                                pendingCommand.responseWatcher.onPacketReceived(incomingPacket);
                                if (pendingCommand.responseWatcher.isFinished()) {
                                    finishPendingCommand(incomingPacket, null);
                                    setState(State.Authorized_ReadyToSend);
                                    sendNextCommandFromQueue();
                                } else {
                                    LOG.info("This is not the response that we are waiting for.  pendingCommand = {}", pendingCommand.command);
                                }
                                break;

                            case "Command":
                            default:
                                LOG.warn("AugustBluetoothConnection doesn't know how to handle incoming packet with magic {}.  Ignoring it.",
                                        incomingPacket.getJSONObject("header").getString("magic"));
                                break;
                        }
                    }
                    break;

                case Authorized_WaitingForSecurityResponse:
                    if (channel != TransmitChannel.SECURITY_CHANNEL) {
                        LOG.warn("Packet received on channel {} is irrelevant to the pending command {}", channel, pendingCommand);
                    } else {
                        pendingCommand.responseWatcher.onPacketReceived(incomingPacket);
                        if (pendingCommand.responseWatcher.isFinished()) {
                            finishPendingCommand(incomingPacket, null);
                            setState(State.Authorized_ReadyToSend);
                            sendNextCommandFromQueue();
                        }
                    }
                    break;

                case Authorized_WaitingForJupiterOTAResponse:
                    switch (channel) {
                        case JUPITER_OTA_COMMAND_CHANNEL:
                        case JUPITER_OTA_DATA_CHANNEL:
                            pendingCommand.responseWatcher.onPacketReceived(incomingPacket);
                            if (pendingCommand.responseWatcher.isFinished()) {
                                finishPendingCommand(incomingPacket, null);
                                setState(State.Authorized_ReadyToSend);
                                sendNextCommandFromQueue();
                            } else {
                                // do nothing - the connection has set the state to WaitingForResponse already.  We can't do anything until the connection is finished
                            }
                            break;

                        default:
                            LOG.error("AugustBluetoothConnection doesn't know how to handle incoming Jupiter OTA packet.  Ignoring it.");
                    }
                    break;

                default:
                    throw new BluetoothException("Unhandled state {} inside onCharacteristicChanged", state);
            }

            // Listeners get every successfully parsed packet, including ones consumed by the
            // pending command and ones ignored as irrelevant to it.
            for (Listener l : listeners) {
                final JSONObject finalIncomingPacket = incomingPacket;
                ThreadUtil.runLaterOnMainThread(() -> l.onReceivedPacket(finalIncomingPacket));
            }
        } catch (Exception e) {
            // While authorizing, a BluetoothMessagingException such as the wrong-channel check in
            // parsePacketToJSON fails the authorization command at once and moves to the next
            // queued command, instead of waiting for its timeout.
            if (e instanceof BluetoothMessagingException && state.equals(State.Authorizing_WaitingForResponse)) {
                finishPendingCommand(null, (BluetoothMessagingException) e);
                setState(State.Authorizing_ReadyToSend);
                sendNextCommandFromQueue();
            } else {
                // We couldn't figure out how to recover from this packet, so just log it.
                // The pending command is still in progress, so when it eventually times out,
                // an exception will be delivered to the command invoker
                LOG.error("Failed to process incoming packet.  This packet will be ignored", e);
            }
        }
    }

    public synchronized void removeListener(Listener l) {
        listeners.remove(l);
    }

    /**
     * Send a SecurityTerminate packet to disconnect the socket. The connection goes to state = Disconnecting
     * before the packet is transmitted.
     *
     * @throws BluetoothException if the packet could not be built or transmitted
     */
    protected synchronized void sendDisconnect() throws BluetoothException {
        // State becomes Disconnecting before the packet is built, so if building or writing throws
        // the connection stays Disconnecting. An outstanding command is not finished here; in
        // Disconnecting its timeout only logs, so it is failed if the manager later reports the
        // link as down.
        ByteBuffer terminatePacket;
        switch (state) {
            case Authorized_ReadyToSend:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Disconnecting:
                // Authorized_WaitingForJupiterOTAResponse is not in this case list, so a
                // disconnect requested while an OTA reply is awaited only reaches the default and
                // logs.
                if (state == State.Authorized_WaitingForDataResponse || state == State.Authorized_WaitingForSecurityResponse) {
                    LOG.warn("sendDisconnect called while a response is still pending for command {}", pendingCommand);
                }

                setState(State.Disconnecting);
                LOG.info("Sending Security Terminate command");
                terminatePacket = AugustLockProtocol.allocateSmallBuffer();
                AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSecurityTerminate(terminatePacket));
                transmitBytes(encryption.encryptSecurityPacket(terminatePacket), serviceUUID.getService(ServiceUUID.ServiceType.SECURE_WRITE));
                break;

            case Authorizing_ReadyToSend:
            case Authorizing_WaitingForResponse:
                setState(State.Disconnecting);
                LOG.info("Sending Security Terminate command");
                // Before authorization there are no ciphers, so the before-authorized terminate
                // packet is written raw.
                terminatePacket = AugustLockProtocol.allocateSmallBuffer();
                AugustLockProtocol.checkStatus(AugustLockProtocol.augLockCmdSecurityTerminateBeforeAuthorized(terminatePacket));
                transmitBytes(Data.extractBytes(terminatePacket), serviceUUID.getService(ServiceUUID.ServiceType.SECURE_WRITE));
                break;

            default:
                LOG.error("Unhandled state {} inside sendDisconnect", state);
                break;
        }
    }

    public JSONObject enqueueCommandAndWait(
            String commandName,
            ByteBuffer command,
            TransmitChannel channel,
            boolean immediatelyQueue,
            ResponseWatcher responseWatcher)
            throws BluetoothException, InterruptedException {
        // Converts the buffer to a byte array and delegates to the byte[] form with the caller's
        // watcher.
        return enqueueCommandAndWait(commandName, Data.extractBytes(command), channel, immediatelyQueue, responseWatcher);
    }

    public JSONObject enqueueCommandAndWait(
            String commandName,
            byte[] command,
            TransmitChannel channel,
            boolean immediatelyQueue)
            throws BluetoothException, InterruptedException {
        // Without a watcher argument, a OneResponse watcher built from the command name is used.
        return enqueueCommandAndWait(commandName, command, channel, immediatelyQueue, new ResponseWatcher.OneResponse(commandName));
    }

    public JSONObject enqueueCommandAndWait(
            String commandName,
            ByteBuffer command,
            TransmitChannel channel,
            boolean immediatelyQueue)
            throws BluetoothException, InterruptedException {
        return enqueueCommandAndWait(commandName, Data.extractBytes(command), channel, immediatelyQueue, new ResponseWatcher.OneResponse(commandName));
    }

    /**
     * Blocks the calling thread until the command's callback runs. This method is not
     * synchronized, so the monitor is free while waiting and the reply or timeout path can run.
     * The timeout runnable is posted to the main thread, so calling this on the main thread would
     * keep a timeout from ever firing.
     */
    public JSONObject enqueueCommandAndWait(
            String commandName,
            byte[] command,
            TransmitChannel channel,
            boolean immediatelyQueue,
            ResponseWatcher responseWatcher)
            throws BluetoothException, InterruptedException {
        final CountDownLatch gotResponseLatch = new CountDownLatch(1);

        // The fields are written by the thread that finishes the command and read after await();
        // countDown() happens-before a successful await() returns, so the plain fields are visible
        // without further locking.
        class ResponseCallbackSynchronous implements ResponseCallback {
            public BluetoothException exception;
            public JSONObject json;

            @Override
            public void onResponse(JSONObject incomingPacket, BluetoothException error) {
                json = incomingPacket;
                exception = error;

                gotResponseLatch.countDown();
            }
        }

        ResponseCallbackSynchronous responseCallbackSynchronous = new ResponseCallbackSynchronous();
        PendingCommand pendingCommand = new PendingCommand(
                commandName,
                command,
                channel,
                responseWatcher,
                responseCallbackSynchronous
        );
        // Failures from enqueueCommand, such as a state that cannot send or a failed write,
        // propagate straight out of this method without waiting.
        enqueueCommand(pendingCommand, immediatelyQueue);

        try {
            gotResponseLatch.await();
        } catch (InterruptedException e) {
            LOG.info("Interrupted while waiting for response to command {}", pendingCommand.command);
            // An interrupted caller cancels the command so it is not left in flight or in the
            // queue, then rethrows the interrupt.
            cancelCommand(pendingCommand);
            throw e;
        }

        // A timeout, dropped link or authorization failure reaches the caller as the exception
        // delivered to the callback; otherwise the packet that finished the command is returned.
        if (responseCallbackSynchronous.exception != null) {
            throw responseCallbackSynchronous.exception;
        }

        return responseCallbackSynchronous.json;
    }

    /**
     * Returns the created PendingCommand so the caller can later pass it to cancelCommand.
     */
    public synchronized PendingCommand enqueueCommand(String command, ByteBuffer commandAsBytes, TransmitChannel channel, boolean immediatelySend, ResponseWatcher responseWatcher, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, commandAsBytes, channel, responseWatcher, responseCallback);
        enqueueCommand(pendingCommand, immediatelySend);
        return pendingCommand;
    }

    public synchronized PendingCommand enqueueCommand(String command, byte[] commandAsBytes, TransmitChannel channel, boolean immediatelySend, ResponseWatcher responseWatcher, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, commandAsBytes, channel, responseWatcher, responseCallback);
        enqueueCommand(pendingCommand, immediatelySend);
        return pendingCommand;
    }

    public synchronized PendingCommand enqueueCommand(String command, byte[] commandAsBytes, TransmitChannel channel, boolean immediatelySend, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, commandAsBytes, channel, responseCallback);
        enqueueCommand(pendingCommand, immediatelySend);
        return pendingCommand;
    }

    public synchronized PendingCommand enqueueCommand(String command, ByteBuffer commandAsBytes, TransmitChannel channel, boolean immediatelySend, ResponseCallback responseCallback) throws BluetoothException {
        PendingCommand pendingCommand = new PendingCommand(command, commandAsBytes, channel, responseCallback);
        enqueueCommand(pendingCommand, immediatelySend);
        return pendingCommand;
    }

    /**
     * In a ReadyToSend state the command is sent at once and immediatelySend has no effect. In a
     * waiting state it is queued, at the front when immediatelySend is true. Example: queue [A, B]
     * plus an immediate C gives [C, A, B]; a non-immediate C gives [A, B, C]. Disabled and
     * Disconnecting reject the command.
     */
    public synchronized void enqueueCommand(PendingCommand pendingCommand, boolean immediatelySend) throws BluetoothException {
        switch (state) {
            case Authorizing_ReadyToSend:
            case Authorized_ReadyToSend:
                sendCommand(pendingCommand);
                break;

            case Authorizing_WaitingForResponse:
            case Authorized_WaitingForDataResponse:
            case Authorized_WaitingForSecurityResponse:
            case Authorized_WaitingForJupiterOTAResponse:
                if (immediatelySend) {
                    transmitQueue.add(0, pendingCommand);
                    LOG.info("Added command {} to the front of the queue.  Queue size = {}", pendingCommand, transmitQueue.size());
                } else {
                    transmitQueue.add(pendingCommand);
                    LOG.info("Added command {} to the end of the transmit queue.  Queue size = {}", pendingCommand, transmitQueue.size());
                }
                break;

            default:
                throw new BluetoothConnectionException("Can't send command when in state %s", state);
        }
    }
}
