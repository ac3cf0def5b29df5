package com.tallevo.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.exceptions.GetConnectionException;
import com.tallevo.proto.JovianOtaProtocol;
import com.tallevo.proto.JupiterOtaProtocol;
import com.tallevo.util.Progress;
import com.tallevo.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Runnable to push Firmware to a Jupiter lock by sending data through BLE
 */
public class BroadcomFirmwareUpdateTask extends AbstractFirmwareUpdateTask {

    /** The reporting frequency, the number of bytes sent before a report goes out */
    private static final int BYTES_TO_THROTTLE = 100;
    /** The size of a chunk of the firmware file */
    private static final int CHUNK_SIZE = 20;

    /** How long to wait after sending programming command */
    private static final long DURATION_PROGRAMMING_BCM_MS = 60_000;
    
    /** How long to wait after triggering the Bluetooth module to load the new firmware */
    private static final long DURATION_REFRESH_VERSION_BCM_MS = 5_000;

    /** Size of the meta data header at the start of the firmware file */
    private static final int META_DATA_SIZE = 5;

    /** Size of the signature at the end of the firmware file */
    private static final int SIGNATURE_SIZE = 128;

    private static final Logger LOG = LoggerFactory.getLogger(BroadcomFirmwareUpdateTask.class);

    /** Connection to the lock being updated */
    private AugustBluetoothAgent bluetoothAgent;
    /**
     * Keeps the lock awake during the transfer. It is set in run() and cancelled in finish() and
     * when run() ends.
     */
    Runnable nopPingRunnable;

    /** Progress calculator for counting the number of bytes we used */
    private final Progress.Calculator progressCalculator;
    /**
     * Packets planned and sent for the transmit step. These include the meta data and signature
     * packets and those the lock held before this run.
     */
    private long numPacketsToSend = 0;
    private int numPacketsSent = 0;
    /** The number of packets sent the last time we made a report */
    private int numPacketsReported = 0;

    /** The local ID of the lock */
    private final String lockId;

    /** The file name of the firmware to be pushed */
    private final File firmwareFile;

    /** The version of the update about to be applied */
    private final String version;

    /** If the update was successful. */
    boolean updateSucceeded = false;

    /**The lock type of lock to get bluetooth agent */
    private final LockInfo.LockType lockType = LockInfo.LockType.Jupiter;

    /**
     * Calculate the crc that the lock will use to decide whether the sent data is valid
     *
     * @param firmwareFile  to read bytes from, equivalent to the data we send when calling dataTransfer
     * @param numBytes  The number of byes used to build the patch
     * @return crc of the firmware bytes
     * @throws IOException if error reading the file
     */
    public static long calculateJupiterCRC(File firmwareFile, int numBytes) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            CRC32 crc = new CRC32();
            // Patch bytes start after the 5-byte meta data header, so the CRC covers patch bytes only,
            // the same bytes the lock counts in sent_bytes.
            long skip = inputStream.skip(META_DATA_SIZE);
            if (skip != META_DATA_SIZE) {
                throw new IOException(String.format("Could not skip the meta data header.  There are only %d bytes in the file.", skip));
            }
            byte[] buffer = new byte[numBytes];
            int bytesRead = inputStream.read(buffer);
            // A request for zero bytes passes, so a lock that has received nothing can still be
            // checked. Any other short read is an error.
            if (bytesRead == 0 || bytesRead != numBytes) {
                if (numBytes != 0) {
                    throw new IOException(String.format("Could not calculate CRC  There are only %d bytes in the file.", bytesRead));
                }
            }
            crc.update(buffer, 0, bytesRead);
            long crcValue = crc.getValue();
            LOG.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(crcValue), firmwareFile.length());

            return crcValue;
        }
    }


    /**
     * Steps in progress order, each with an expected duration in ms. The TransmittingUpdate and
     * ProgrammingFirmware values are overwritten at run time.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(      1_000),
        CheckingFirmwareState(           1_000),
        TransmittingUpdate(              90_000),
        ValidatingTransfer(              2_000),
        ProgrammingFirmware(             60_000),
        RefreshingFirmwareVersion(       5_000);

        Step(long expectedDuration) {
            this.expectedDuration = expectedDuration;
        }

        @Override
        public long getExpectedDuration() {
            return expectedDuration;
        }

        /** number of milliseconds we expect to spend in this step */
        long expectedDuration;
    }

    /**
     * Construct a new {@link BroadcomFirmwareUpdateTask}
     * @param lockId  to push the update to
     * @param firmwareFile  the file to push to the lock
     * @param version  the version of the firmware file being sent to the lock
     */
    public BroadcomFirmwareUpdateTask(String lockId, File firmwareFile, String version) {
        if (lockId == null || lockId.isEmpty()) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside BroadcomFirmwareUpdateTask constructor");
        }
        if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside BroadcomFirmwareUpdateTask constructor");
        }
        if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Version is null or empty inside BroadcomFirmwareUpdateTask constructor");
        }
        this.lockId = lockId;
        this.firmwareFile = firmwareFile;
        this.version = version;
        
        // Allows about 60 ms per 20-byte chunk of the whole file, so a 20,000-byte file gives
        // 1,000 chunks and 60,000 ms. The enum constant is shared by every task, and
        // initializeStartState replaces this value with a count based on packets.
        Step.TransmittingUpdate.expectedDuration = firmwareFile.length() * 60 / CHUNK_SIZE;
        this.progressCalculator = new Progress.Calculator("BroadcomFirmwareUpdateTask");
        progressCalculator.addStep(Step.GettingBluetoothConnection);
        progressCalculator.addStep(Step.CheckingFirmwareState);
        progressCalculator.addStep(Step.TransmittingUpdate);
        progressCalculator.addStep(Step.ValidatingTransfer);
        progressCalculator.addStep(Step.ProgrammingFirmware);
        progressCalculator.addStep(Step.RefreshingFirmwareVersion);
    }

    /**
     * Get our progress and return it in a {@link GetProgressResponse}
     * @return the current progress
     * @throws BluetoothException if the lock has disconnected
     * @throws Exception if we couldn't parse the response
     */
    private GetProgressResponse getProgress() throws Exception, BluetoothException {
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.GET_PROGRESS);
        GetProgressResponse getProgressResponse = new GetProgressResponse();

        // Missing fields read as 0, so a reply without sent_bytes or part_crc looks like nothing
        // was sent.
        getProgressResponse.state = JovianOtaProtocol.responseCodeToStartState(response.optInt("status", 0));
        getProgressResponse.major = response.optInt("major", 0);
        getProgressResponse.minor = response.optInt("minor", 0);
        getProgressResponse.patch = response.optInt("patch", 0);
        getProgressResponse.sent_bytes = response.optLong("sent_bytes", 0);
        getProgressResponse.part_crc = response.optLong("part_crc", 0);

        return getProgressResponse;
    }

    /**
     * Initialize the update after a lock state change
     *
     * @param getProgressResponse  the state determined from {@link #getProgress()}
     * @return {@code true} if we found a valid state and OTA can proceed.
     *         If {@code false} then something failed and we aborted the current state. 
     *         It will be set to {@code ABORTED} in the {@code getProgressResponse}.
     * @throws IllegalStateException if we couldn't abort the OTA if we needed to
     */
    private boolean initializeStartState(GetProgressResponse getProgressResponse)
            throws InterruptedException, IOException, BluetoothException {

        LOG.info("OTA beginning start state validation");

        boolean valid = false;
        // The file is laid out as a 5-byte meta data header, then the patch, then a 128-byte
        // signature. A 1,133-byte file therefore has a 1,000-byte patch.
        long patchLength = firmwareFile.length() - META_DATA_SIZE - SIGNATURE_SIZE;

        // States not listed below are rejected and then aborted.
        switch (getProgressResponse.state) {
            case IDLE:
            case ABORTED:
            case READY_FOR_DOWNLOAD:
            case DATA_TRANSFER:
                valid = true;
                // The lock's major.minor.patch must equal the requested version string exactly.
                if (!getProgressResponse.getFirmwareVersion().equals(version)) {
                    LOG.warn("OTA failed to validate start state: to version mismatch");
                    LOG.warn("OTA version attempting to install: " + version);
                    LOG.warn("OTA version in progress: " + getProgressResponse.getFirmwareVersion());
                    valid = false;
                }
                break;

            case SIGNATURE_TRANSFER:
            case PAUSED_VERIFIED:
            case TRANSFER_COMPLETE:
            case VERIFIED:
                valid = true;
                if (!getProgressResponse.getFirmwareVersion().equals(version)) {
                    LOG.warn("OTA failed to validate start state: to version mismatch");
                    LOG.warn("OTA version attempting to install: " + version);
                    LOG.warn("OTA version in progress: " + getProgressResponse.state.toString());
                    valid = false;
                }
                // Once past the patch stage, the lock must hold the whole patch, and its partial
                // CRC must match the same bytes of the file.
                if (getProgressResponse.sent_bytes != patchLength) {
                    LOG.warn("OTA failed to validate start: too many bytes already sent");
                    LOG.warn("OTA sent_bytes: " + getProgressResponse.sent_bytes);
                    LOG.warn("OTA patch_length: " + patchLength);
                    valid = false;
                }
                long crc = calculateJupiterCRC(firmwareFile, (int) getProgressResponse.sent_bytes);
                if (getProgressResponse.part_crc != crc) {
                    LOG.warn("OTA failed to validate start state: crc mismatch");
                    LOG.warn("OTA crc calculated from firmware file: " + crc);
                    LOG.warn("OTA crc reported by lock: " + getProgressResponse.part_crc);
                    valid = false;
                }
                break;

            case PAUSED:
                valid = true;
                if (!getProgressResponse.getFirmwareVersion().equals(version)) {
                    LOG.warn("OTA failed to validate start state: version mismatch");
                    LOG.warn("OTA version attempting to install: " + version);
                    LOG.warn("OTA version in progress: " + getProgressResponse.state.toString());
                    valid = false;
                }
                // A paused transfer may hold any prefix of the patch, up to its full length, as
                // long as the CRC of that prefix matches.
                if (getProgressResponse.sent_bytes > patchLength) {
                    LOG.warn("OTA failed to validate start state: too many bytes already sent");
                    LOG.warn("OTA sent_bytes: " + getProgressResponse.sent_bytes);
                    LOG.warn("OTA patch_length: " + patchLength);
                    valid = false;
                } else {
                    long calculatedCrc = calculateJupiterCRC(firmwareFile, (int) getProgressResponse.sent_bytes);
                    if (getProgressResponse.part_crc != calculatedCrc) {
                        LOG.warn("OTA failed to validate start state: crc mismatch");
                        LOG.warn("OTA crc calculated from firmware file: " + calculatedCrc);
                        LOG.warn("OTA crc reported by lock: " + getProgressResponse.part_crc);
                        valid = false;
                    }
                }
                break;

            default:
                LOG.info("OTA failed to validate start state: unknown state " + getProgressResponse.state);
                valid = false;
        }

        // A rejected state is aborted on the lock. On OK, the local copy is reset to ABORTED with
        // zero bytes and CRC, so run() starts over from prepare. Any other reply throws and ends
        // the update.
        if (!valid) {
            JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            int statusCode = response.optInt("status", 0);
            if (JupiterOtaProtocol.Status.OK.isEqualTo(statusCode)) {
                getProgressResponse.state = JovianOtaProtocol.States.ABORTED;
                getProgressResponse.sent_bytes = 0;
                getProgressResponse.part_crc = 0;
            } else {
                LOG.info("OTA failed to abort current state");
                throw new IllegalStateException("OTA failed to abort current state");
            }
        }

        // One packet for the meta data, which metadata() counts once the lock accepts it.
        numPacketsToSend = 1; // Number of packets to send meta data, which we are going to do immediately.
        // Packets the lock already holds count as sent, so the progress fraction starts where a
        // resumed transfer left off. For example, 45 bytes sent gives 2 full packets plus 1
        // partial, so 3.
        numPacketsSent = (int) (getProgressResponse.sent_bytes / CHUNK_SIZE);
        if ((getProgressResponse.sent_bytes % CHUNK_SIZE) > 0) {
            numPacketsSent++; // Add 1 for the partial packet after the data we sent before.
        }

        numPacketsToSend += numPacketsSent; // Add this for the packets we already sent before we started.  We need this because the progress function only works if we count this.
        // Remaining patch bytes are split into 20-byte packets. Example: a 1,000-byte patch with
        // 45 bytes already sent leaves 955 bytes. That is 47 full packets plus one partial packet
        // (added below), giving 1 + 3 + 48 + 7 = 59 packets in all.
        numPacketsToSend += (patchLength - getProgressResponse.sent_bytes) / CHUNK_SIZE;  // Number of packets to send data
        if (((patchLength - getProgressResponse.sent_bytes) % CHUNK_SIZE) > 0) {
            numPacketsToSend += 1; // Add 1 for partial packet
        }

        // The 128-byte signature goes out in 20-byte chunks: six full chunks and one of 8 bytes,
        // so 7 packets.
        numPacketsToSend += 7; // Number of packets for the signature.
        // Uses the same 60 ms per packet, now with the exact packet count. For example, 59 packets
        // gives 3,540 ms.
        Step.TransmittingUpdate.expectedDuration = 60 * numPacketsToSend;
        progressCalculator.setProgress(Step.TransmittingUpdate);

        LOG.info("OTA successfully validate start state: " + getProgressResponse.state.toString());

        return valid;
    }

    /**
     * Get the Meta data from the file to be pushed and push it to the lock
     *
     * @param getProgressResponse  the state determined from {@link #getProgress()}
     * @throws IOException if we had trouble reading the meta info from the firmware file
     * @throws BluetoothException if there's an exception talking to the lock
     * @throws IllegalStateException if the lock firmware does not support the correct command list
     * @throws InterruptedException if this task is terminated
     */
    private void metadata(GetProgressResponse getProgressResponse)
            throws FileNotFoundException, IOException, BluetoothException, InterruptedException {

        //Get the meta data from the file
        byte [] metaData = new byte[META_DATA_SIZE];
        int bytesRead;
        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            bytesRead = inputStream.read(metaData);
        }
        // Fewer than 5 header bytes stops the update before anything is sent to the lock.
        if (bytesRead < META_DATA_SIZE) {
            throw new IllegalStateException("unable to read meta data from file");
        }

        // The 10 bytes are 1 command byte, a 4-byte little-endian length and 5 meta data bytes.
        // The length is that of the whole file, header and signature included.
        ByteBuffer sendBuffer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);		//command byte, firmware length and meta data
        sendBuffer.put(JovianOtaProtocol.Commands.DOWNLOAD.getByteValue());
        sendBuffer.putInt((int)firmwareFile.length());									//put firmware length into the buffer
        sendBuffer.put(metaData);														//fill the rest of the buffer with metaData
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.DOWNLOAD, sendBuffer);
        int statusCode = response.optInt("status", 0);
        // Only OK is accepted here; any other status throws.
        if (JupiterOtaProtocol.Status.OK.isEqualTo(statusCode)) {
            getProgressResponse.state = JovianOtaProtocol.States.DATA_TRANSFER;
            numPacketsSent++;
            updateProgress();
        } else {
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
    }

    /**
     * Read the remaining patch bytes from the firmware file in chunks and send them to the lock
     *
     * @param getProgressResponse  are used to decide the number of bytes we need to send
     * @throws IOException if there's an error reading the firmware file
     * @throws BluetoothException if there's an exception talking to the lock
     * @throws InterruptedException if this task is terminated
     */
    private void dataTransfer(GetProgressResponse getProgressResponse) throws IOException, BluetoothException, InterruptedException {
        long patch_length = firmwareFile.length() - META_DATA_SIZE - SIGNATURE_SIZE;
        // Skips the header and every patch byte the lock already reports, so reading resumes at
        // the first byte the lock lacks.
        long start = getProgressResponse.sent_bytes + META_DATA_SIZE;

        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            long skip = inputStream.skip(start);
            if (skip != start) {
                throw new IOException(String.format("Could not skip the meta data and sent bytes.  There are only %d bytes in the file.", skip));
            }

            // Can't do it for the whole thing.  Too big.
            byte [] fileBytes = new byte[CHUNK_SIZE];
            long bytesRemaining;
            while (getProgressResponse.sent_bytes != patch_length) {

                bytesRemaining = patch_length - getProgressResponse.sent_bytes;
                // The last chunk shrinks to the remainder, so sent_bytes lands exactly on patch_length
                // and the loop ends. With 955 bytes left, 47 full chunks are followed by one of 15
                // bytes.
                if (bytesRemaining < CHUNK_SIZE) {
                    fileBytes = new byte[(int)bytesRemaining];
                }
                // Any short read, including end of file before the patch ends, fails the transfer.
                long bytesRead = inputStream.read(fileBytes);
                if (bytesRead != fileBytes.length) {
                    throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", bytesRead));
                }

                bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(fileBytes));
                getProgressResponse.sent_bytes += fileBytes.length;
                numPacketsSent++;
                updateProgress();
            }
        }
        getProgressResponse.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
    }

    /**
     * Read the signature from the end of the firmware file in chunks and send them to the lock
     *
     * @param getProgressResponse  to set the new state on after the transfer is complete
     * @throws IOException if we ran out of bytes
     * @throws BluetoothException if there's an exception talking to the lock
     * @throws InterruptedException if this task is terminated
     */
    private void signatureTransfer(GetProgressResponse getProgressResponse) throws IOException, BluetoothException, InterruptedException {
        long chunk_size = CHUNK_SIZE;
        // The signature is always the last 128 bytes of the file, however much of the patch was
        // sent.
        long signatureOffset = firmwareFile.length() - SIGNATURE_SIZE;

        try (FileInputStream inputStream = new FileInputStream(firmwareFile)) {
            long skip = inputStream.skip(signatureOffset);
            if (skip != signatureOffset) {
                throw new IOException(String.format("Could not skip the meta data and sent bytes.  There are only %d bytes in the file.", skip));
            }
            byte [] fileBytes = new byte[CHUNK_SIZE];
            long bytesRemaining;
            bytesRemaining = SIGNATURE_SIZE;
            while (bytesRemaining > 0) {
                if (bytesRemaining < chunk_size) {
                    fileBytes = new byte[(int) bytesRemaining];
                }
                long bytesRead = inputStream.read(fileBytes);
                if (bytesRead != fileBytes.length) {
                    throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", bytesRead));
                }

                bluetoothAgent.sendJupiterOtaDataAndWait(ByteBuffer.wrap(fileBytes));
                numPacketsSent++;
                updateProgress();
                bytesRemaining -= fileBytes.length;
            }
        }
        getProgressResponse.state = JovianOtaProtocol.States.TRANSFER_COMPLETE;
    }

    /**
     * Ask the lock to validate its state
     *
     * @throws InterruptedException if this task is terminated
     * @throws BluetoothException if the lock has disconnected
     * @throws IllegalStateException if the lock firmware does not support the correct command list
     */
    private void verify(GetProgressResponse getProgressResponse) throws InterruptedException, BluetoothException {
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.VERIFY);
        int statusCode = response.optInt("status", 0);
        // Only INVALID_COMMAND counts as failure; any other status moves on to VERIFIED.
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(statusCode)) {
            // Invalid parameters will be reported as such
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        getProgressResponse.state = JovianOtaProtocol.States.VERIFIED;
    }

    /**
     * Take the current state from progress response and attempt to resume
     *
     * @param getProgressResponse  from which we can determine our current progress
     * @throws InterruptedException if this task is terminated (rare)
     * @throws BluetoothException if the lock has disconnected
     * @throws IllegalStateException if the lock firmware does not support the correct command list
     */
    private void resume(GetProgressResponse getProgressResponse) throws InterruptedException, BluetoothException {
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.RESUME_OTA);
        int statusCode = response.optInt("status", 0);
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(statusCode)) {
            // Invalid parameters will be reported as such
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        // PAUSED resumes as DATA_TRANSFER and PAUSED_VERIFIED as VERIFIED. Any other state moves
        // to SIGNATURE_TRANSFER only once the whole patch is sent; otherwise it is left as is.
        if (getProgressResponse.state == JovianOtaProtocol.States.PAUSED) {
            getProgressResponse.state = JovianOtaProtocol.States.DATA_TRANSFER;
        } else if (getProgressResponse.state == JovianOtaProtocol.States.PAUSED_VERIFIED) {
            getProgressResponse.state = JovianOtaProtocol.States.VERIFIED;
        } else {
            long patchLength = firmwareFile.length() - META_DATA_SIZE - SIGNATURE_SIZE;
            if (getProgressResponse.sent_bytes == patchLength) {
                getProgressResponse.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
            }
        }
    }

    /**
     * Finish the firmware update, wait for the lock to program it and reconnect to read the new version
     *
     * @throws InterruptedException if this task has been terminated
     * @throws BluetoothException if the lock is no longer connected
     */
    private void finish() throws InterruptedException, BluetoothException {

        // Bluetooth firmware version before the update
        String firmwareVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();

        Object connectionHandle = null;
        try {
            // Pings stop before the finish command, which disconnects the lock, so none are sent
            // while it programs.
            ThreadUtil.cancel(nopPingRunnable);

            // Set the finish flag so the lock programs the Broadcom firmware
            LOG.info("Setting flag to program the Broadcom firmware.  This will trigger a disconnect");
            bluetoothAgent.sendJupiterOtaFinish();

            LOG.info("Waiting {} ms for BCM programming to finish. During this time, you cannot use Bluetooth", DURATION_PROGRAMMING_BCM_MS);

            Thread.sleep(DURATION_REFRESH_VERSION_BCM_MS);

            // Keep other clients from connecting to the lock while it programs the firmware
            connectionHandle = AugustBluetoothManager.getInstance().prohibitConnections();
            // The old agent is not used after the finish command; the reconnect below obtains a
            // new one.
            bluetoothAgent = null;
            if (connectionHandle == null) {
                LOG.warn("Failed to get a prohibit connections handle during Broadcom firmware update. " +
                        "There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }

            progressCalculator.setProgress(Step.ProgrammingFirmware);
            // wait this long before trying to reconnect again
            waitWithProgress(DURATION_PROGRAMMING_BCM_MS);
        } finally {
            // Connections are allowed again even when the wait is interrupted.
            if (connectionHandle != null) {
                AugustBluetoothManager.getInstance().endProhibition(connectionHandle);
            }
        }
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);

        // Advance the progress automatically while reconnecting
        final Progress.AutoUpdater autoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        // Advances RefreshingFirmwareVersion in the background, since the reconnect blocks for an
        // unknown time.
        ThreadUtil.runNowInBackground(autoUpdater);

        try {

            LOG.info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");

            AugustBluetoothManager.BlockingGetConnection blockingConnection = new AugustBluetoothManager.BlockingGetConnection();
            // Four attempts in all, 5 seconds apart; the fourth failure is rethrown.
            int failsLeft = 4;
            bluetoothAgent = null;
            try  {
                while (bluetoothAgent == null) {
                    LOG.debug("Trying to reconnect after Broadcom OTA");
                    try {
                        bluetoothAgent = (AugustBluetoothAgent) blockingConnection.getConnectionAndWait(lockId,
                                new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    } catch (GetConnectionException e) {
                        failsLeft--;
                        LOG.warn("Failed to obtain Bluetooth connection after Broadcom OTA. retriesRemaining = {}", failsLeft);
                        if (failsLeft <= 0) {
                            throw e;
                        }
                        Thread.sleep(5_000);
                    }
                }
                // Do a full refresh to get the firmware version after the update.
                bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
                String newFirmwareVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
                LOG.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", firmwareVersion, newFirmwareVersion);
            } finally {
                // Released whether or not the reconnect and refresh succeed.
                AugustBluetoothManager.getInstance().releaseConnection(lockId, blockingConnection);
            }
        } finally {

            // stop the automatic progress updates
            ThreadUtil.cancel(autoUpdater);
        }
    }

    private void updateProgress() {
        // Reports only after at least 100 bytes (5 packets of 20) since the last report, or when
        // nothing has been reported yet.
        boolean reportProgress = (((numPacketsSent - numPacketsReported) * CHUNK_SIZE) >= BYTES_TO_THROTTLE) || numPacketsReported == 0;

        // The last packet always reports, so the step ends at the full fraction even between
        // throttle points.
        if (!reportProgress && numPacketsToSend != numPacketsSent) {
            return;
        }

        float percentTransferred = (float) numPacketsSent / (float) numPacketsToSend;
        progressCalculator.setProgress(Step.TransmittingUpdate, percentTransferred);
        numPacketsReported = numPacketsSent;
    }
    
    @Override
    public synchronized void addListener(Progress.Listener listener) {
        progressCalculator.addListener(listener);
    }

    @Override
    public boolean didUpdateSucceed() {
        return updateSucceeded;
    }

    @Override
    public synchronized long getExpectedDuration() {
        return progressCalculator.getExpectedDuration();
    }

    @Override
    public synchronized void removeListener(Progress.Listener listener) {
        progressCalculator.removeListener(listener);
    }

    @Override
    public void run() {
        if (lockId == null) {
            throw new IllegalStateException("Can't run the BroadcomFirmwareUpdateTask on a lockId that is null");
        }
        // The file must exist and be readable when the task runs; the constructor checks only that
        // it is non-null.
        if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.canRead()) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to BroadcomFirmwareUpdateTask.run");
        }
        
        // Resets the shared enum value to 60,000 ms on every run.
        Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_BCM_MS;

        // The check and the set happen under the class lock, so two tasks starting together cannot
        // both pass. A task that fails here throws before the try, so it never clears the guard
        // set by another task.
        synchronized (BroadcomFirmwareUpdateTask.class) {
            if (isFirmwareUpdateGuardSet()) {
                throw new IllegalStateException("Can't run BroadcomFirmwareUpdateTask, another one is already in progress");
            }
            setFirmwareUpdateGuard(firmwareFile);
        }

        try {
            progressCalculator.setProgress(Step.GettingBluetoothConnection);

            // Works only on a connection that already exists; without one it fails before any
            // command is sent.
            this.bluetoothAgent = (AugustBluetoothAgent) AugustBluetoothManager.getInstance().getWeakConnection(lockId);
            if (bluetoothAgent == null) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
            }

            //
            // Disable any sleeping:
            //

            // Keep the BCM from rebooting during the update
            bluetoothAgent.sendSetParameterAndWait("BCM_REBOOT_PERIOD", Integer.MAX_VALUE);

            bluetoothAgent.disableHomeKitAdvertisingAndWait();

            // 
            // Ping the lock at a regular interval to keep it from going to sleep. 
            // 
            nopPingRunnable = () -> {
                // A failed ping is logged and swallowed, so the runnable never throws.
                try {
                    bluetoothAgent.sendNoOp();
                    LOG.info("sent no op");
                } catch (Throwable t) {
                    LOG.warn("unable to keep lock awake due to {}", t.toString());
                }
            };
            // The first ping goes out after 5 s, then every 5 s, until cancelled in finish() or in
            // the finally below.
            ThreadUtil.runLaterAtFixedRate(nopPingRunnable, TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(5));

            progressCalculator.setProgress(Step.CheckingFirmwareState);

            GetProgressResponse getProgressResponse = getProgress();
            initializeStartState(getProgressResponse);

            // Each step updates the local state. After the data, signature and verify steps the
            // lock is queried and revalidated again, so the next step follows what the lock
            // reports.
            while (!updateSucceeded) {
                switch (getProgressResponse.state) {
                    case IDLE:
                    case ABORTED:
                        prepare(getProgressResponse);
                        break;
                    case READY_FOR_DOWNLOAD:
                        metadata(getProgressResponse);
                        break;
                    case DATA_TRANSFER:
                        dataTransfer(getProgressResponse);
                        getProgressResponse = getProgress();
                        initializeStartState(getProgressResponse);
                        break;
                    case SIGNATURE_TRANSFER:
                        signatureTransfer(getProgressResponse);
                        getProgressResponse = getProgress();
                        initializeStartState(getProgressResponse);
                        break;
                    case PAUSED:
                    case PAUSED_VERIFIED:
                        resume(getProgressResponse);
                        break;
                    case TRANSFER_COMPLETE:
                        verify(getProgressResponse);
                        getProgressResponse = getProgress();
                        initializeStartState(getProgressResponse);
                        break;
                    case VERIFIED:
                        finish();
                        updateSucceeded = true;
                        break;
                    default:
                        throw new IllegalStateException("Unknown OTA sta " + getProgressResponse.state);
                }
            }
        } catch (Exception e){
            // Errors are logged, not thrown; didUpdateSucceed() stays false, and the finally below
            // still releases the guard.
            LOG.error("Firmware update failed", e);
        } finally {
            ThreadUtil.cancel(nopPingRunnable);
            progressCalculator.setDone();

            clearFirmwareUpdateGuard();
        }
    }

    /** 
     * Equivalent to prepare step
     * It changes the state from IDLE or ABORTED to READY_FOR_DOWNLOAD
     * If the lock reports the command as invalid, the OTA is aborted and an exception is thrown*/
    private void prepare(GetProgressResponse getProgressResponse)
            throws InterruptedException, BluetoothException
    {
        JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.PREPARE_DOWNLOAD);
        int statusCode = response.optInt("status", 0);
        // Only INVALID_COMMAND counts as failure; any other status moves on to READY_FOR_DOWNLOAD.
        if (JupiterOtaProtocol.Status.INVALID_COMMAND.isEqualTo(statusCode)) {
            // Invalid parameters will be reported as such
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("firmware no longer supports PREPARE_DOWNLOAD command");
        }
        getProgressResponse.state = JovianOtaProtocol.States.READY_FOR_DOWNLOAD;
    }
    
    /**
     * Sleep for the given duration, reporting progress on the current step
     */
    protected void waitWithProgress(long durationMs) throws InterruptedException {
        long waitPeriod = 500;
        long timeWaited = 0;
        
        // Sleeps in 500 ms ticks, so the total rounds up to a multiple of 500; 60,000 ms is 120
        // ticks.
        while (timeWaited < durationMs) {
            Thread.sleep(waitPeriod);
            timeWaited += waitPeriod;
            
            // frequent UI updates
            progressCalculator.setProgress(progressCalculator.getCurStep(), (float) timeWaited / (float) durationMs);
        }
        
    }
    
    /**
     * Stuff returned from "get_progress" command
     */
    static class GetProgressResponse {
        /** the current OTA state */
        public JovianOtaProtocol.States state;

        /** pieces of the firmware version */
        public int major, minor, patch;

        /** number of bytes sent to the firmware */
        public long sent_bytes;

        /** CRC of the bytes previously sent */
        public long part_crc;
        
        public String getFirmwareVersion() {
            // Joined with dots, so 1, 2 and 3 give "1.2.3". The result is compared as text against
            // the requested version.
            return this.major + "." + this.minor + "." + this.patch;
        }
    }

}
