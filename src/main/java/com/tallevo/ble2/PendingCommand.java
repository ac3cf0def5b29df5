package com.tallevo.ble2;

import androidx.annotation.NonNull;

import com.tallevo.util.Data;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Holds all the information needed to execute a command.
 */
public class PendingCommand {
    /**
     * This is the default for timeoutMs. The two unity values are never applied here; callers must
     * pass them to setTimeout.
     */
    public static final long DEFAULT_TIMEOUT_RESPONSE_MS = TimeUnit.SECONDS.toMillis(3);
    public static final long DEFAULT_UNITY_TIMEOUT_RESPONSE_MS = TimeUnit.SECONDS.toMillis(7);
    public static final long EXTENDED_UNITY_TIMEOUT_RESPONSE_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * The name of the command to execute
     */
    public final String command;

    /**
     * The packet to be transmitted once a connection
     * has been established.
     */
    public final byte[] txPacket;

    /**
     * The characteristic to transmit the <code>txPacket</code> data
     */
    public final AugustBluetoothConnection.TransmitChannel txChannel;

    /**
     * The amount of time to wait for a response to <code>txPacket</code>, in milliseconds.
     */
    public long timeoutMs = DEFAULT_TIMEOUT_RESPONSE_MS;

    /**
     * Object that knows how to process JSONObjects and determines whether received responses
     * are what we're expecting from the bluetooth device
     */
    public final ResponseWatcher responseWatcher;

    public final AugustBluetoothConnection.ResponseCallback responseCallback;

    public PendingCommand(
            String command,
            byte[] txPacket,
            AugustBluetoothConnection.TransmitChannel txChannel,
            ResponseWatcher responseWatcher,
            AugustBluetoothConnection.ResponseCallback responseCallback) {
        this.command = command;
        this.txPacket = txPacket;
        this.txChannel = txChannel;
        this.responseWatcher = responseWatcher;
        this.responseCallback = responseCallback;
    }

    public PendingCommand(
            String command,
            ByteBuffer txPacket,
            AugustBluetoothConnection.TransmitChannel txChannel,
            ResponseWatcher responseWatcher,
            AugustBluetoothConnection.ResponseCallback responseCallback) {
        // The ByteBuffer overloads convert to byte[] once, at construction, via Data.extractBytes.
        this(command, Data.extractBytes(txPacket), txChannel, responseWatcher, responseCallback);
    }

    public PendingCommand(
            String command,
            byte[] txPacket,
            AugustBluetoothConnection.TransmitChannel txChannel,
            AugustBluetoothConnection.ResponseCallback responseCallback) {
        // Without an explicit watcher, only a Response whose command equals this command's name
        // finishes it.
        this(command, txPacket, txChannel, new ResponseWatcher.OneResponse(command), responseCallback);
    }

    public PendingCommand(
            String command,
            ByteBuffer txPacket,
            AugustBluetoothConnection.TransmitChannel txChannel,
            AugustBluetoothConnection.ResponseCallback responseCallback) {
        this(command, Data.extractBytes(txPacket), txChannel, new ResponseWatcher.OneResponse(command), responseCallback);
    }

    //handles the case where the expected response differs from the command that is written
    public PendingCommand(
            String command,
            ByteBuffer txPacket,
            AugustBluetoothConnection.TransmitChannel txChannel,
            AugustBluetoothConnection.ResponseCallback responseCallback,
            String... possibleResponses) {
        // Any one of possibleResponses finishes the command, and the written command name is
        // accepted only if it is listed. With no possibleResponses the watcher never finishes on a
        // packet.
        this(command, Data.extractBytes(txPacket), txChannel, new ResponseWatcher.OneResponse(possibleResponses), responseCallback);
    }

    /**
     * The value is in milliseconds. It can be changed after construction because timeoutMs is not
     * final.
     */
    public void setTimeout(long timeout) {
        this.timeoutMs = timeout;
    }

    @NonNull
    @Override
    public String toString() {
        // Falls back to the packet as hex, then to "Unknown", so the result is never null.
        if (command != null) {
            return command;
        } else if (txPacket != null) {
            return Data.bytesToHex(txPacket);
        } else {
            return "Unknown";
        }
    }
}
