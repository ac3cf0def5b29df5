/*
 * Drives a Bluetooth keypad through authorization, setup and firmware install by wrapping two
 * external state machines. The central machine lives in direct byte buffers built by the
 * constructor, and the OTA machine is built by startFirmwareInstall. The public start methods run
 * on the main thread and feed events into these machines. The machines call back into
 * KeypadHALCallbacks to write characteristics, draw random numbers and run AES, and incoming
 * characteristic packets are routed back through onCharacteristicChanged. After each step or
 * callback, the current AkState and AkOtaState are read from the buffers, and each change is
 * posted to the registered listeners.
 */
package com.tallevo.ble2;

import androidx.annotation.Keep;

import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import com.bradalia.ble2.proto.keypad.KeypadCentral;
import com.bradalia.ble2.proto.keypad.KeypadConstants;
import com.bradalia.ble2.proto.keypad.KeypadHAL;
import com.bradalia.ble2.proto.keypad.KeypadOTA;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.util.Data;
import com.tallevo.util.Random;
import com.tallevo.util.ThreadUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeypadConnection implements AugustBluetoothManager.GenericBluetoothConnection, AugustBluetoothManager.Listener {
    @Keep
    private class KeypadHALCallbacks extends KeypadHAL {

        /**
         * This callback and the three below only log and refresh the cached states, so completed
         * configuration and key or UUID updates reach callers only as AkState changes.
         */
        public void ak_hal_configuration_complete() {
            LOG.info("ak_hal_configuration_complete - The Mercury keypad has been configured successfully");
            fetchStateMachineStates();
        }

        public void ak_hal_keypad_handshake_key_set() {
            LOG.info("ak_hal_keypad_handshake_key_set - The keypad handshake key has been updated on the Mercury keypad");
            fetchStateMachineStates();
        }

        public void ak_hal_lock_handshake_key_set() {
            LOG.info("ak_hal_lock_handshake_key_set - The lock handshake key has been updated on the Mercury keypad");
            fetchStateMachineStates();
        }

        public void ak_hal_lock_uuid_set() {
            LOG.info("ak_hal_lock_uuid_set - The lock UUID has been updated on the Mercury keypad");
            fetchStateMachineStates();
        }

        public void ak_hal_terminate_connection() {
            LOG.info("ak_hal_terminate_connection - Keypad state machine wants to drop the current Bluetooth connection");
            fetchStateMachineStates();
            // Calls cleanupCallbackPointers, the counterpart of the initCallbackPointers call in
            // startAuthorization, after the states are refreshed so that the final state is still
            // captured. disableConnection also reaches this path.
            super.cleanupCallbackPointers();
        }

        public int ak_hal_trng() {
            fetchStateMachineStates();
            // Answers the state machine's request for a random value from Random.secureRandom; any
            // int, negative ones included, can be returned.
            return Random.secureRandom.nextInt();
        }

        public KeypadConstants.AslError ak_hal_write_char(ByteBuffer data) {
            fetchStateMachineStates();

            try {
                // The payload is taken out of the machine's buffer as a byte array. Any exception
                // from extraction or the write becomes ASL_ERR_GENERIC instead of propagating back
                // into the state machine.
                byte[] dataBytes = Data.extractBytes(data);
                LOG.debug("Sending packet {} to the keypad", Data.bytesToHex(dataBytes));

                // Goes to the WRITE characteristic of this keypad's service; OTA traffic uses
                // OTA_COMM and OTA_DATA in the two methods below.
                AugustBluetoothManager
                        .getInstance()
                        .writeCharacteristic(serviceUUID.getService(ServiceUUID.ServiceType.WRITE), dataBytes);

                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Could not perform ak_hal_write_char as requested by keypad state machine", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError ak_hal_write_ota_command_char(ByteBuffer data) {
            fetchStateMachineStates();

            try {
                byte[] dataBytes = Data.extractBytes(data);
                LOG.debug("Sending OTA command packet {} to the keypad", Data.bytesToHex(dataBytes));

                AugustBluetoothManager
                        .getInstance()
                        .writeCharacteristic(serviceUUID.getService(ServiceUUID.ServiceType.OTA_COMM), dataBytes);
                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.warn("Could not perform ak_hal_write_ota_command_char as requested by keypad state machine");
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError ak_hal_write_ota_data_char(ByteBuffer data) {
            fetchStateMachineStates();

            try {
                byte[] dataBytes = Data.extractBytes(data);
                LOG.debug("Sending OTA data packet {} to the keypad", Data.bytesToHex(dataBytes));

                AugustBluetoothManager
                        .getInstance()
                        .writeCharacteristic(serviceUUID.getService(ServiceUUID.ServiceType.OTA_DATA), dataBytes);

                // Progress counts bytes handed to the Bluetooth manager, not bytes acknowledged.
                // For a 1000-byte asset after three 20-byte data writes, otaNumBytesSent is 60 and
                // progress is 60 / 1000.0 = 0.06. Dividing as double matters because long division
                // would give 0 until every byte was counted.
                otaNumBytesSent += dataBytes.length;
                final float progress = (float) (otaNumBytesSent / (double) otaAssetSize);
                // Locks the same monitor as addListener and removeListener, so the set cannot
                // change while it is iterated. Every listener captures the same final progress
                // value.
                synchronized (KeypadConnection.this) {
                    // Listeners are notified later on the main thread
                    for (final Listener listener: listeners) {
                        ThreadUtil.runLaterOnMainThread(() -> listener.onKeypadOtaProgress(progress));
                    }
                }

                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Could not perform ak_hal_write_ota_data_char as requested by keypad state machine", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError asl_hal_aes128_cbc_decrypt(ByteBuffer keys, ByteBuffer cipherText, ByteBuffer plainText) {
            LOG.debug("asl_hal_aes128_cbc_decrypt - Callback from the Mercury state machine");
            fetchStateMachineStates();

            try {
                // The CBC cipher is built once, from the keys passed on the first call, and reused
                // for every later packet in this direction; the keys argument is not read again.
                // Decryption uses keyOne with keyThree as IV, while encryption below uses keyOne
                // with keyTwo, so each direction has its own IV.
                if (decryptCipherCBC == null) {
                    LOG.debug("Initializing the CBC decrypt cipher");
                    final KeypadCentral.HandshakeKeys handshakeKeys = new KeypadCentral.HandshakeKeys(keys);
                    final SecretKeySpec keySpec = new SecretKeySpec(handshakeKeys.keyOne, "AES");
                    final IvParameterSpec ivSpec = new IvParameterSpec(handshakeKeys.keyThree);
                    decryptCipherCBC = Cipher.getInstance("AES/CBC/NoPadding");
                    decryptCipherCBC.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                }

                final byte[] cipherTextBytes = Data.extractBytes(cipherText);
                final byte[] decryptedBytes = AugustEncryption.Companion.decrypt(decryptCipherCBC, cipherTextBytes);

                ((Buffer) plainText).rewind();
                // After the rewind above, the result is written from position 0 whatever the
                // buffer's prior position was. A result longer than the buffer's limit makes put
                // throw, and the catch returns ASL_ERR_GENERIC.
                plainText.put(decryptedBytes);
                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Failed to decrypt packet", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError asl_hal_aes128_cbc_encrypt(ByteBuffer keys, ByteBuffer plainText, ByteBuffer cipherText) {
            LOG.debug("asl_hal_aes128_cbc_encrypt - Callback from the Mercury state machine");
            fetchStateMachineStates();

            try {
                // Same one-time lazy set-up as the decrypt cipher, but with keyTwo as the IV.
                // Neither cipher field is assigned anywhere else, so once set they stay for the
                // life of the connection.
                if (encryptCipherCBC == null) {
                    LOG.debug("Initializing the CBC encrypt cipher");
                    final KeypadCentral.HandshakeKeys handshakeKeys = new KeypadCentral.HandshakeKeys(keys);
                    final SecretKeySpec keySpec = new SecretKeySpec(handshakeKeys.keyOne, "AES");
                    final IvParameterSpec ivSpec = new IvParameterSpec(handshakeKeys.keyTwo);
                    encryptCipherCBC = Cipher.getInstance("AES/CBC/NoPadding");
                    encryptCipherCBC.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                }

                final byte[] plainTextBytes = Data.extractBytes(plainText);
                final byte[] encryptedBytes = AugustEncryption.Companion.encrypt(encryptCipherCBC, plainTextBytes);

                ((Buffer) cipherText).rewind();
                // A result longer than cipherText's limit throws BufferOverflowException, which is
                // reported as ASL_ERR_GENERIC.
                cipherText.put(encryptedBytes);
                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Failed to encrypt packet", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError asl_hal_aes128_ecb_decrypt(ByteBuffer handshakeKey, ByteBuffer cipherText, ByteBuffer plainText) {
            LOG.debug("asl_hal_aes128_ecb_decrypt with handshakeKey = {}", AugustEncryption.Companion.getLoggableHandshakeKey(Data.extractBytes(handshakeKey)));
            fetchStateMachineStates();

            try {
                // ECB takes no IV and carries no chaining state, so unlike the CBC paths a fresh
                // cipher is built from the passed key on every call, and successive calls may use
                // different keys.
                final byte[] handshakeKeyBytes = Data.extractBytes(handshakeKey);
                final SecretKeySpec keySpec = new SecretKeySpec(handshakeKeyBytes, "AES");
                final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);

                final byte[] decryptedBytes = AugustEncryption.Companion.decrypt(cipher, Data.extractBytes(cipherText));
                ((Buffer) plainText).rewind();
                plainText.put(decryptedBytes);
                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Failed to decrypt packet", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }

        public KeypadConstants.AslError asl_hal_aes128_ecb_encrypt(ByteBuffer handshakeKey, ByteBuffer plainText, ByteBuffer cipherText) {
            LOG.debug("asl_hal_aes128_ecb_encrypt with handshakeKey.hash = {}", AugustEncryption.Companion.getLoggableHandshakeKey(Data.extractBytes(handshakeKey)));
            fetchStateMachineStates();

            try {
                final byte[] handshakeKeyBytes = Data.extractBytes(handshakeKey);
                final SecretKeySpec keySpec = new SecretKeySpec(handshakeKeyBytes, "AES");
                final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                // Mirrors the ECB decrypt above in encrypt mode, again with a new cipher per call.
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                final byte[] encryptedBytes = AugustEncryption.Companion.encrypt(cipher, Data.extractBytes(plainText));
                ((Buffer) cipherText).rewind();
                cipherText.put(encryptedBytes);
                return KeypadConstants.AslError.ASL_SUCCESS;

            } catch (Exception e) {
                LOG.error("Failed to encrypt packet", e);
                return KeypadConstants.AslError.ASL_ERR_GENERIC;
            }
        }
    }

    /**
     * Callbacks are posted through ThreadUtil.runLaterOnMainThread, not run inline. Each call
     * receives the previous and new values captured when the change was stored, even if the field
     * has moved on by the time the listener runs.
     */
    public interface Listener {
        void onKeypadStateChanged(final KeypadConstants.AkState previousState, final KeypadConstants.AkState newState);
        void onKeypadOtaProgress(final float progress);
        void onKeypadOtaStateChanged(final KeypadConstants.AkOtaState previousState, final KeypadConstants.AkOtaState newState);
    }

    private static final Logger LOG = LoggerFactory.getLogger(KeypadConnection.class);

    /**
     * Holds the central machine's four direct buffers, each sized from KeypadConstants: state
     * machine, handshake key, crypto state and command queue. firstBuffer is the handle passed to
     * every KeypadCentral call.
     */
    private final KeypadCentral.CentralBuffers stateMachineHolder;
    /**
     * Cached copy of the machine's AkState; it changes only through setState, which is what
     * notifies listeners.
     */
    private KeypadConstants.AkState state = KeypadConstants.AkState.AK_STATE_INIT;
    /**
     * Insertion-ordered, so listeners are notified in the order they were added, and adding the
     * same listener twice has no effect.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private final ServiceUUID serviceUUID;
    /**
     * Null until startFirmwareInstall; fetchStateMachineStates skips the OTA state while it is
     * null.
     */
    private KeypadOTA.OtaBuffers otaStateMachineHolder;
    private KeypadConstants.AkOtaState otaState = KeypadConstants.AkOtaState.AK_OTA_STATE_IDLE;
    /**
     * These two counters feed the progress fraction in ak_hal_write_ota_data_char and are reset by
     * startFirmwareInstall.
     */
    private long otaAssetSize;
    private long otaNumBytesSent;
    private final KeypadInfo keypadInfo;
    /**
     * Created on the first CBC callback in each direction and kept for the rest of the connection.
     */
    private Cipher decryptCipherCBC;
    private Cipher encryptCipherCBC;
    /**
     * Null until startAuthorization; disableConnection runs the terminate callback only when it is
     * set.
     */
    private KeypadHALCallbacks halCallbacks;

    /**
     * The KeypadConnection class supports one connection between the Android smartphone and the
     * Mercury keypad. The connection data is stored in a KeypadInfo object, which must carry a
     * serial number and a handshake key.
     *
     * Basic usage of the KeypadConnection is as follows:
     * 1. Call KeypadConnection.startAuthorization from the main thread while the keypad state is
     *    AK_STATE_INIT. It drives the keypad state machine through the KeypadHAL callbacks.
     * 2. Call KeypadConnection.startSetup from the main thread while the keypad state is
     *    AK_STATE_AUTHENTICATED. Pass in the lock id, the lock handshake key, a newly generated
     *    keypad handshake key and optional keypad parameters.
     * 3. To install firmware over-the-air onto the keypad, call
     *    KeypadConnection.startFirmwareInstall from the main thread while the keypad state is
     *    AK_STATE_AUTHENTICATED. Progress and OTA state changes are reported to the listeners.
     */
    protected KeypadConnection(final ServiceUUID serviceUUID, final KeypadInfo keypadInfo) throws BluetoothMessagingException {
        // serviceUUID is stored before the argument checks. A missing KeypadInfo, serial number or
        // handshake key throws IllegalArgumentException before any buffer is allocated.
        this.serviceUUID = serviceUUID;

        if (keypadInfo == null) {
            throw new IllegalArgumentException("keypadInfo is null inside KeypadConnection constructor");
        }
        this.keypadInfo = keypadInfo;
        if (keypadInfo.getSerialNumber() == null) {
            throw new IllegalArgumentException("keypadInfo.serialNumber is null inside KeypadConnection constructor");
        }
        final byte[] handshakeKey = keypadInfo.getHandshakeKey();
        if (handshakeKey == null) {
            throw new IllegalArgumentException("keypadInfo.handshakeKey is null inside KeypadConnection constructor");
        }

        LOG.info("Initializing KeypadConnection");

        // All state machine memory is in direct buffers, which live outside the Java heap. The
        // handshake key must fit in sizeof_asl_key bytes, or put throws BufferOverflowException
        // out of the constructor.
        stateMachineHolder = new KeypadCentral.CentralBuffers();
        stateMachineHolder.firstBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_asl_state_machine());
        stateMachineHolder.secondBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_asl_key());
        stateMachineHolder.secondBuffer.put(handshakeKey);
        stateMachineHolder.thirdBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_asl_crypto_state());
        stateMachineHolder.fourthBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_ak_command_queue());

        // An init failure throws, so a successfully constructed object always holds an initialized
        // central state machine.
        final KeypadConstants.AslError asl_state_machine_init = KeypadCentral.asl_state_machine_init(stateMachineHolder.firstBuffer,
                stateMachineHolder.secondBuffer, stateMachineHolder.thirdBuffer, stateMachineHolder.fourthBuffer);
        if (asl_state_machine_init != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that asl_state_machine_init failed", asl_state_machine_init);
        }

        // state and otaState still hold their initial values, so both setters return at their
        // equality checks without notifying anyone; the listener set is empty at this point
        // anyway.
        setState(state);
        setOtaState(otaState);
        // Registration comes last, so the Bluetooth manager can only call back into a fully built
        // object.
        AugustBluetoothManager.getInstance().addListener(this);
    }

    private void disableConnection() {
        // Tears down the keypad state machine once the Bluetooth manager leaves the connected states
        if (halCallbacks != null) {
            // The terminate callback runs first. It refreshes the cached states from the machine
            // before they are overwritten below, and it calls cleanupCallbackPointers.
            halCallbacks.ak_hal_terminate_connection();
        }

        AugustBluetoothManager.getInstance().removeListener(this);
        // Once removed from the manager, the connection reports AK_STATE_ERROR whatever the
        // machine itself holds.
        setState(KeypadConstants.AkState.AK_STATE_ERROR);
        // A finished OTA stays AK_OTA_STATE_COMPLETED. Every other OTA state, AK_OTA_STATE_IDLE
        // included, becomes AK_OTA_STATE_ABORT.
        if (!getOtaState().equals(KeypadConstants.AkOtaState.AK_OTA_STATE_COMPLETED)) {
            setOtaState(KeypadConstants.AkOtaState.AK_OTA_STATE_ABORT);
        }
    }

    /**
     * Copies the current states out of the machine buffers through the setters, so listeners fire
     * only on real changes. Any exception, such as a null state rejected by a setter, is logged
     * and swallowed, which keeps HAL callbacks from throwing back into the state machine.
     */
    private synchronized void fetchStateMachineStates() {
        try {
            setState(KeypadCentral.getAkState(stateMachineHolder.firstBuffer));
            if (otaStateMachineHolder != null) {
                setOtaState(KeypadOTA.getAkOtaState(otaStateMachineHolder.firstBuffer));
            }

        } catch (final Exception e) {
            LOG.warn("Failed to update state machine states", e);
        }
    }

    private synchronized void setOtaState(final KeypadConstants.AkOtaState newOtaState) {
        if (newOtaState == null) {
            throw new IllegalArgumentException("The new AkOtaState cannot be null");
        }

        // Fetches run on every callback and step and often read the same value. Returning here
        // keeps listeners from hearing a transition to an unchanged state.
        if (otaState.equals(newOtaState)) {
            return;
        }

        // Captured in a final local because the lambdas run later, when otaState may already hold
        // a newer value.
        final KeypadConstants.AkOtaState oldOtaState = otaState;
        LOG.debug("Changing OTA state from {} to {}", oldOtaState, newOtaState);
        otaState = newOtaState;

        // Listeners are notified later on the main thread
        for (final Listener listener: listeners) {
            ThreadUtil.runLaterOnMainThread(() -> listener.onKeypadOtaStateChanged(oldOtaState, newOtaState));
        }
    }

    private synchronized void setState(final KeypadConstants.AkState newState) {
        if (newState == null) {
            throw new IllegalArgumentException("The new AkState cannot be null");
        }

        // Same equality guard as setOtaState, so a refresh that reads AK_STATE_INIT while already
        // in AK_STATE_INIT sends nothing.
        if (state.equals(newState)) {
            return;
        }

        // oldState is fixed here for the posted lambdas, since state is overwritten on the next
        // line and may change again before they run.
        final KeypadConstants.AkState oldState = state;
        LOG.debug("Changing Connection state from {} to {}", oldState, newState);
        state = newState;

        // Listeners are notified later on the main thread
        for (final Listener listener: listeners) {
            ThreadUtil.runLaterOnMainThread(() -> listener.onKeypadStateChanged(oldState, newState));
        }
    }

    /**
     * Synchronized with the notification loops, which iterate the same set under this monitor.
     */
    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public KeypadInfo getKeypadInfo() {
        return keypadInfo;
    }

    public KeypadConstants.AkOtaState getOtaState() {
        return otaState;
    }

    public KeypadConstants.AkState getState() {
        return state;
    }

    @Override
    public synchronized void onBluetoothManagerStateChanged(final AugustBluetoothManager.State oldState, final AugustBluetoothManager.State newState) {

        // Every manager state without a live link, Connecting and Disconnecting included, disables
        // this keypad connection. The five Connected_ states leave it untouched.
        switch (newState) {

            // Any state without an active connection disables the keypad connection
            case Uninitialized:
            case BluetoothDisabled:
            case Idle_BluetoothEnabled:
            case Scanning_AllLocks:
            case Scanning_AllKeypads:
            case Scanning_ForLockId:
            case Scanning_ForKeypadSerial:
            case Scanning_ForBluetoothAddress:
            case Scanning_LockInUse:
            case Connecting:
            case Disconnecting:
                disableConnection();
                break;

            // Connected states keep the keypad connection alive
            case Connected_StartingInitializationTask:
            case Connected_ReadingDeviceInfo:
            case Connected_Subscribing:
            case Connected_Authorizing:
            case Connected_Authorized:
                break;

            // A manager state not listed here is only logged, and the connection is left as it is.
            default:
                LOG.warn("KeypadConnection doesn't know what to do in AugustBluetoothManager.State = {}", newState);
                break;
        }
    }

    public synchronized void onCharacteristicChanged(final ServiceUUID.ServicePair servicePair, final byte[] data) {
        // Incoming packets are passed to the state machine that owns the characteristic
        final ByteBuffer dataAsByteBuffer = ByteBuffer.allocateDirect(data.length);
        dataAsByteBuffer.put(data);

        // Packets from READ step the central machine with ASL_EVENT_INDICATE_SEC.
        // ASL_ERR_NO_MESSAGES counts as a normal outcome, and any other error is only logged, not
        // thrown.
        if (servicePair.equals(serviceUUID.getService(ServiceUUID.ServiceType.READ))) {
            LOG.debug("onCharacteristicChanged - received packet {} from the keypad via the Read characteristic", Data.bytesToHex(data));

            final KeypadConstants.AslError error = KeypadCentral.ak_central_step(
                    stateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_INDICATE_SEC, dataAsByteBuffer);

            switch (error) {
                case ASL_SUCCESS:
                    break;
                case ASL_ERR_NO_MESSAGES:
                    LOG.info("There are no messages remaining in the Keypad State Machine queue");
                    break;
                default:
                    LOG.error("AslError {} means that ak_central_step failed", error);
                    break;
            }

        } else if (servicePair.equals(serviceUUID.getService(ServiceUUID.ServiceType.OTA_COMM))) {
            LOG.debug("onCharacteristicChanged - received packet {} from the keypad via the OTA Command characteristic", Data.bytesToHex(data));

            // Packets from OTA_COMM and OTA_DATA both step the OTA machine with the same event. A
            // non-success result sets AK_OTA_STATE_ABORT, but the fetch at the end then replaces
            // it with whatever state the OTA machine holds, if that differs.
            final KeypadConstants.AslError error = KeypadOTA.ak_ota_step(
                    otaStateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_INDICATE_SEC, dataAsByteBuffer);

            if (!error.equals(KeypadConstants.AslError.ASL_SUCCESS)) {
                LOG.error("AslError {} means that ak_ota_step failed", error);
                setOtaState(KeypadConstants.AkOtaState.AK_OTA_STATE_ABORT);
            }

        } else if (servicePair.equals(serviceUUID.getService(ServiceUUID.ServiceType.OTA_DATA))) {
            LOG.debug("onCharacteristicChanged - received packet {} from the keypad via the OTA Data characteristic", Data.bytesToHex(data));

            final KeypadConstants.AslError error = KeypadOTA.ak_ota_step(
                    otaStateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_INDICATE_SEC, dataAsByteBuffer);

            if (!error.equals(KeypadConstants.AslError.ASL_SUCCESS)) {
                LOG.error("AslError {} means that ak_ota_step failed", error);
                setOtaState(KeypadConstants.AkOtaState.AK_OTA_STATE_ABORT);
            }

        } else {
            LOG.error("Unexpected characteristic {} when trying to process incoming packet {}. This packet will be ignored", servicePair, Data.bytesToHex(data));
            // An unknown characteristic returns before the state fetch, since no machine was
            // stepped.
            return;
        }

        // Refreshes both states after the step, so listeners learn of transitions caused by this
        // packet.
        fetchStateMachineStates();
    }

    public synchronized void removeListener(final Listener listener) {
        listeners.remove(listener);
    }

    public synchronized void startAuthorization() throws BluetoothMessagingException {
        // Allowed only from AK_STATE_INIT. The state check comes before the thread check, so a
        // wrong state is reported first.
        if (getState() != KeypadConstants.AkState.AK_STATE_INIT) {
            throw new BluetoothMessagingException("Can't start Keypad authorization when connection state is %s", getState());
        }
        if (!ThreadUtil.isThisTheMainThread()) {
            throw new BluetoothMessagingException("startAuthorization was called from a background thread. In order for JNI callbacks to work correctly, it should needs to be called from the main thread.");
        }

        // A repeat call clears the old callbacks object's pointers before a new KeypadHALCallbacks
        // is registered.
        if (halCallbacks != null) {
            LOG.warn("Re-initializing HALCallback pointers");
            halCallbacks.cleanupCallbackPointers();
        }
        halCallbacks = new KeypadHALCallbacks();
        halCallbacks.initCallbackPointers();

        // Feeds ASL_EVENT_CONNECTION with no payload to start the central machine on this link;
        // after this the machine proceeds through the HAL callbacks and onCharacteristicChanged. A
        // failing step is only logged, and the caller sees the outcome through the AkState fetched
        // next.
        final KeypadConstants.AslError error = KeypadCentral.ak_central_step(
                stateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_CONNECTION, null);

        if (error != KeypadConstants.AslError.ASL_SUCCESS) {
            LOG.error("AslError {} means that ak_central_step failed", error);
        }

        fetchStateMachineStates();
    }

    public synchronized void startFirmwareInstall(final byte[] firmwareAssetBytes) throws BluetoothMessagingException {
        LOG.info("Starting to install firmware (OTA) on keypad");

        // Failures here surface as three exception types: empty input gives
        // IllegalArgumentException, a wrong state gives IllegalStateException, and a background
        // thread gives BluetoothMessagingException.
        if (firmwareAssetBytes == null || firmwareAssetBytes.length == 0) {
            throw new IllegalArgumentException("Firmware asset is empty (null or length=0)");
        }

        if (getState() != KeypadConstants.AkState.AK_STATE_AUTHENTICATED) {
            throw new IllegalStateException(String.format("Can't start keypad firmware update in state %s.  The keypad state needs to be AK_STATE_AUTHENTICATED in order to start firmware install", getState()));
        }
        if (!ThreadUtil.isThisTheMainThread()) {
            throw new BluetoothMessagingException("startFirmwareInstall was called from a background thread. In order for JNI callbacks to work correctly, it should needs to be called from the main thread.");
        }

        // A repeat install on the same connection goes ahead. The old OTA buffers are replaced
        // below, and progress restarts at zero.
        if (otaStateMachineHolder != null) {
            LOG.warn("Keypad OTA state machine is not null inside startFirmwareInstall. It appears that you're re-running OTA on the same connection? Existing OTA state = {}", getOtaState());
        }

        otaStateMachineHolder = new KeypadOTA.OtaBuffers();
        otaStateMachineHolder.firstBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_ak_ota_state_machine());
        // The whole firmware image is copied into one direct buffer of exactly its length and
        // handed to ak_ota_init together with the OTA machine buffer.
        otaStateMachineHolder.secondBuffer = ByteBuffer.allocateDirect(firmwareAssetBytes.length);
        otaStateMachineHolder.secondBuffer.put(firmwareAssetBytes);

        // For example, a 4096-byte image sets otaAssetSize to 4096 and otaNumBytesSent to 0, so
        // the first progress report after a 20-byte data write is 20 / 4096, about 0.0049.
        otaAssetSize = firmwareAssetBytes.length;
        otaNumBytesSent = 0;

        final KeypadConstants.AslError initError = KeypadOTA.ak_ota_init(
                otaStateMachineHolder.firstBuffer, otaStateMachineHolder.secondBuffer);

        if (initError != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_ota_init failed", initError);
        }

        // Steps the new OTA machine with ASL_EVENT_CONNECTION; unlike in startAuthorization, a
        // failure here throws. Because otaStateMachineHolder is now set, the fetch below also
        // starts reporting AkOtaState.
        final KeypadConstants.AslError error = KeypadOTA.ak_ota_step(
                otaStateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_CONNECTION, null);

        if (error != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_ota_step failed", error);
        }

        fetchStateMachineStates();
    }

    public synchronized void startSetup(final String lockId, final byte[] lockHandshakeKey, final byte[] newKeypadHandshakeKey, final Map<KeypadConstants.AkParam, Integer> keypadParams) throws IllegalArgumentException, BluetoothMessagingException {
        LOG.debug("Starting to setup the keypad to work with lock {}", lockId);

        if (lockId == null) {
            throw new IllegalArgumentException("LockId is null inside startSetup. You need to indicate which lock the keypad should talk to");
        }
        if (lockHandshakeKey == null) {
            throw new IllegalArgumentException("lockHandshakeKey is null inside startSetup. The keypad needs this handshakeKey to connect to the lock");
        }
        if (newKeypadHandshakeKey == null) {
            throw new IllegalArgumentException("newKeypadHandshakeKey is null inside startSetup. For security reasons, you must rotate the keypad handshake key as part of keypad setup. For testing purposes, it's possible to re-use the existing keypad handshake key.");
        }
        // Reusing the current key only logs a warning, and setup continues.
        if (Arrays.equals(newKeypadHandshakeKey, keypadInfo.getHandshakeKey())) {
            LOG.warn("The new keypad handshake key is the same as the existing keypad handshake key");
        }

        // The argument checks run before the state and thread checks, so a null argument is
        // reported even when called from the wrong state or thread.
        if (getState() != KeypadConstants.AkState.AK_STATE_AUTHENTICATED) {
            throw new BluetoothMessagingException("Can't start Keypad setup when connection state is %s", getState());
        }
        if (!ThreadUtil.isThisTheMainThread()) {
            throw new BluetoothMessagingException("startSetup was called from a background thread. In order for JNI callbacks to work correctly, it should needs to be called from the main thread.");
        }

        // lockId is converted by Data.hexToBytes into a buffer of sizeof_lock_uuid bytes; a longer
        // result makes put throw BufferOverflowException.
        final ByteBuffer lockIdBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_lock_uuid());
        lockIdBuffer.put(Data.hexToBytes(lockId));
        final KeypadConstants.AslError asl_central_set_lock_uuid = KeypadCentral.ak_central_set_lock_uuid(stateMachineHolder.firstBuffer, lockIdBuffer);
        if (asl_central_set_lock_uuid != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_central_set_lock_uuid failed", asl_central_set_lock_uuid);
        }

        // Each key goes into its own buffer of sizeof_asl_key bytes, the same size used for the
        // keypad key in the constructor.
        final ByteBuffer lockHandshakeKeyBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_asl_key());
        lockHandshakeKeyBuffer.put(lockHandshakeKey);
        final KeypadConstants.AslError asl_central_set_lock_handshake_key = KeypadCentral.ak_central_set_lock_handshake_key(stateMachineHolder.firstBuffer, lockHandshakeKeyBuffer);
        if (asl_central_set_lock_handshake_key != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_central_set_lock_handshake_key failed", asl_central_set_lock_handshake_key);
        }

        final ByteBuffer keypadHandshakeKeyBuffer = ByteBuffer.allocateDirect(KeypadConstants.sizeof_asl_key());
        keypadHandshakeKeyBuffer.put(newKeypadHandshakeKey);
        final KeypadConstants.AslError asl_central_set_keypad_handshake_key = KeypadCentral.ak_central_set_keypad_handshake_key(stateMachineHolder.firstBuffer, keypadHandshakeKeyBuffer);
        if (asl_central_set_keypad_handshake_key != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_central_set_keypad_handshake_key failed", asl_central_set_keypad_handshake_key);
        }

        // Parameters are optional. A null value skips that entry, and a failed
        // ak_central_set_params is only logged, so setup continues with the rest; the UUID and key
        // setters above throw instead. The map's iteration order decides the order in which
        // parameters are set.
        if (keypadParams != null) {
            for (Map.Entry<KeypadConstants.AkParam, Integer> entry : keypadParams.entrySet()) {
                if (entry.getValue() == null) {
                    LOG.warn("Parameter value is null for {}. The parameter will not be updated on the keypad.", entry.getKey());
                    continue;
                }
                LOG.debug("Setting parameter {} to be {}", entry.getKey(), entry.getValue());

                final KeypadConstants.AslError error = KeypadCentral.ak_central_set_params(
                        stateMachineHolder.firstBuffer, entry.getKey(), entry.getValue());
                if (error != KeypadConstants.AslError.ASL_SUCCESS) {
                    LOG.error("AslError {} means that ak_central_set_params failed for parameter {}", error, entry.getKey());
                }
            }
        }

        // The hangup is queued only after every setter has run, and the machine is stepped with
        // ASL_EVENT_WRITE_SEC only after that, so the step starts with all setup values in place.
        final KeypadConstants.AslError asl_central_queue_hangup = KeypadCentral.ak_central_queue_hangup(stateMachineHolder.firstBuffer);
        if (asl_central_queue_hangup != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_central_queue_hangup failed", asl_central_queue_hangup);
        }

        final KeypadConstants.AslError error = KeypadCentral.ak_central_step(
                stateMachineHolder.firstBuffer, KeypadConstants.AslEvent.ASL_EVENT_WRITE_SEC, null);

        if (error != KeypadConstants.AslError.ASL_SUCCESS) {
            throw new BluetoothMessagingException("AslError %s means that ak_central_step failed", error);
        }

        // Reports any AkState change made by the step; later changes arrive through the HAL
        // callbacks and onCharacteristicChanged.
        fetchStateMachineStates();
    }
}
