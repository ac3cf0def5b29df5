/*
 * Runs an over-the-air firmware update of a lock over Bluetooth. First it checks the update state
 * the lock reports against the firmware file. Then it loops: it asks the lock for its state and
 * sends the matching next step (prepare, metadata, patch chunks, signature, verify, finish) until
 * the finish step completes. The file is read as an 11-byte metadata header, a patch body and a
 * 64-byte signature trailer, and the CRC helpers and transfer methods slice it by those offsets.
 * Each step method updates a shared GetProgressResponse in place and reports progress through one
 * Progress.Calculator. run refuses to start while the inherited firmware-update guard is set, and
 * always clears it when it ends.
 */
package com.tallevo.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.exceptions.GetConnectionException;
import com.tallevo.ble2.proto.ZWaveCommandResponse;
import com.tallevo.proto.EuropaOtaProtocol;
import com.tallevo.proto.JovianOtaProtocol;
import com.tallevo.util.Progress;
import com.tallevo.util.ThreadUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Firmware update task for Europa locks over Bluetooth.
 */
public class EuropaFirmwareUpdateTask extends AbstractFirmwareUpdateTask {
    private static final Logger LOG = LoggerFactory.getLogger(EuropaFirmwareUpdateTask.class);

    /**
     * Progress phases, each with an expected duration in milliseconds that the calculator uses for
     * that phase. TransmittingUpdate and ProgrammingFirmware durations are rewritten at runtime.
     * Enum constants are single shared objects, so those writes reach every task instance,
     * including ones already built.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(       1000),
        CheckingFirmwareState(            1000),
        /**
         * This three-minute value is replaced in the constructor from the file size, and again in
         * initializeStartState from the packet count.
         */
        TransmittingUpdate(               TimeUnit.MINUTES.toMillis(3)),
        ValidatingTransfer(               2000),
        ProgrammingFirmware(              DURATION_PROGRAMMING_DLG_MS),
        RefreshingFirmwareVersion(        DURATION_REFRESH_VERSION_DLG_MS),
        /**
         * Added to the calculator only when the task is built with waitTask true.
         */
        RefreshingZWaveFirmwareVersion(   TimeUnit.SECONDS.toMillis(65));

        Step(final long milli) {
            this.expectedDuration = milli;
        }

        /**
         * Not final, so the task can rescale a phase after reading the file or the lock's state.
         */
        long expectedDuration;

        @Override
        public long getExpectedDuration() { return expectedDuration; }
    }

    /**
     * Mutable snapshot of the lock's GET_PROGRESS reply. Step methods advance its state and
     * sent_bytes in place. Keys missing from the reply leave the matching field at 0.
     */
    static class GetProgressResponse {
        public JovianOtaProtocol.States state;
        public int major, minor, patch;
        /**
         * Counts patch bytes only, without the header: dataTransfer skips METADATA_SIZE plus this
         * value and stops when it equals the patch size.
         */
        public long sent_bytes;
        /**
         * CRC32 the lock reports over its first sent_bytes patch bytes, compared with
         * calculateEuropaCRC over the same span of the file.
         */
        public long part_crc;

        /**
         * Joins the three parts with dots: 1, 4 and 12 give "1.4.12". That string is compared with
         * the version parsed in the constructor.
         */
        public String getFirmwareVersion() {
            return major+"."+ minor +"."+ patch;
        }
    }

    /**
     * MTU requested from the manager at the start of run.
     */
    private static final int BIG_CHUNK = 253;

    /**
     * Size of each patch packet and the divisor for every packet count. It is static and replaced
     * by the MTU result in setMTUAndWait, so all instances share whichever value was negotiated
     * last. The constructor's estimate uses the value current when it runs.
     */
    private static int CHUNK_SIZE = BIG_CHUNK;

    /**
     * Throttle for updateProgress. With 253-byte chunks one packet already exceeds it, so every
     * packet is reported. With 50-byte chunks, one unreported packet is 50 bytes and skipped, and
     * two are 100 bytes and reported.
     */
    private static final int BYTES_TO_THROTTLE = 100;
    /**
     * Header length at the start of the file. It is sent in the DOWNLOAD command and skipped when
     * reading the patch or computing CRCs.
     */
    private static final int METADATA_SIZE = 11;
    /**
     * Signature length at the end of the file. The patch size is length minus 11 minus 64, so a
     * 100,075-byte file has a 100,000-byte patch.
     */
    private static final int SIGNATURE_SIZE = 64;
    private static final long DURATION_PROGRAMMING_DLG_MS = 10 * 1000;
    private static final long DURATION_REFRESH_VERSION_DLG_MS = 5 * 1000;
    /**
     * Becomes true only after the VERIFIED step's finish work completes. It ends the run loop and
     * is what didUpdateSucceed reports.
     */
    boolean updateSucceeded = false;

    /**
     * Set in run from a weak connection. finishDialogOta nulls it while the lock programs and then
     * replaces it with a reconnected agent. Every command method uses the current value.
     */
    private AugustBluetoothAgent bluetoothAgent;

    /**
     * Estimated total packets: header, patch chunks and signature. Set by initializeStartState and
     * used as the denominator of the progress fraction.
     */
    private long numPacketsToSend = 0;
    /**
     * Packets sent so far, including any the lock already had when the run resumed.
     */
    private int numPacketsSent = 0;
    /**
     * numPacketsSent at the last progress report. Zero means nothing has been reported yet, which
     * forces the first report.
     */
    private int numPacketsReported = 0;

    private final String lockId;
    private final File firmwareFile;
    private final String version;
    private final LockInfo.LockType lockType;
    private final Progress.Calculator progressCalculator;
    /**
     * True when subDevice is "sd". It selects finishSigmaOta over finishDialogOta and sends ZWave
     * command 1 before the transfer starts.
     */
    private final boolean zwaveOTA;
    /**
     * Adds the ZWave refresh phase and turns on the ZWave version polling in finishSigmaOta.
     */
    private final boolean waitAfterUpdate;

    /**
     * Validates lockId, firmwareFile and version, each of which throws IllegalArgumentException
     * when null or empty, and registers the progress phases. subDevice is not null-checked: a null
     * value throws NullPointerException at its equals call.
     */
    public EuropaFirmwareUpdateTask(final String lockId,
                                    final LockInfo.LockType lockType,
                                    final File firmwareFile,
                                    final String version,
                                    final String subDevice,
                                    final boolean waitTask) {
        this.lockType = lockType;
        this.waitAfterUpdate = waitTask;

        if (lockId == null || lockId.isEmpty()) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside EuropaFirmwareUpdateTask constructor");
        } else if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside EuropaFirmwareUpdateTask constructor");
        } else if (version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Version is null or empty inside EuropaFirmwareUpdateTask constructor");
        }

        this.lockId = lockId;
        this.firmwareFile = firmwareFile;

        // Splitting on "_" keeps the second part only when there are exactly two parts:
        // "fw_1.4.12" gives "1.4.12". "1.4.12" and "a_b_c" are kept whole.
        String[] versionArray = version.split("_");
        if (versionArray.length == 2) {
            this.version = versionArray[1];
        } else {
            this.version = version;
        }

        this.zwaveOTA = subDevice.equals("sd");

        // About 60 ms per chunk: a 253,000-byte file with 253-byte chunks gives 253,000 × 60 / 253
        // = 60,000 ms.
        Step.TransmittingUpdate.expectedDuration = (firmwareFile.length() * 60) / CHUNK_SIZE;
        // The order of addStep calls sets the order of phases in the overall progress.
        progressCalculator = new Progress.Calculator(EuropaFirmwareUpdateTask.class.getSimpleName());
        progressCalculator.addStep(Step.GettingBluetoothConnection);
        progressCalculator.addStep(Step.CheckingFirmwareState);
        progressCalculator.addStep(Step.TransmittingUpdate);
        progressCalculator.addStep(Step.ValidatingTransfer);
        progressCalculator.addStep(Step.ProgrammingFirmware);
        progressCalculator.addStep(Step.RefreshingFirmwareVersion);

        if (waitTask) {
            progressCalculator.addStep(Step.RefreshingZWaveFirmwareVersion);
        }

    }


    /**
     * CRC32 over the first numBytesToReadForComparison patch bytes, after the header. A single
     * read shorter than requested throws IOException. For a request of 0 the buffer is empty, read
     * returns 0, the inner check lets it pass, and the CRC of no data is 0. So a lock reporting 0
     * bytes with CRC 0 matches.
     */
    public static long calculateEuropaCRC(File file, final int numBytesToReadForComparison) throws IOException {
        final byte[] readBuffer;
        try (final FileInputStream fileReader = new FileInputStream(file)) {
            final long bytesSkipped = fileReader.skip(METADATA_SIZE);
            if (bytesSkipped != METADATA_SIZE) {
                throw new IOException(String.format("Could not skip the meta data header.  There are only %d bytes in the file.", bytesSkipped));
            }
            readBuffer = new byte[numBytesToReadForComparison];
            final int numBytesRead = fileReader.read(readBuffer);
            // Throws only for a nonzero request that was not filled. A zero request is exempt even
            // though read reports 0 bytes.
            if (numBytesRead == 0 || numBytesRead != numBytesToReadForComparison) {
                if (numBytesToReadForComparison != 0) {
                    throw new IOException(String.format("Could not calculate CRC  There are only %d bytes in the file.", numBytesRead));
                }
            }
        }
        final CRC32 checksumCalculator = new CRC32();
        checksumCalculator.update(readBuffer);
        final long calculatedCRC = checksumCalculator.getValue();
        LOG.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(calculatedCRC), file.length());
        return calculatedCRC;
    }

    /**
     * CRC32 over the whole patch, from after the header up to the signature, for the VERIFY
     * command. readFully throws EOFException if the file ends early. A file shorter than 75 bytes
     * gives a negative buffer size.
     */
    public static long calculateEuropaCrcFull(File file) throws IOException {
        final byte[] readBuffer;
        try (final DataInputStream fileReader = new DataInputStream(new FileInputStream(file))) {
            final long bytesSkipped = fileReader.skip(METADATA_SIZE);
            if (bytesSkipped != METADATA_SIZE) {
                throw new IOException(String.format("Could not skip the meta data header.  There are only %d bytes in the file.", bytesSkipped));
            }

            readBuffer = new byte[(int)(file.length() - METADATA_SIZE - SIGNATURE_SIZE)];
            fileReader.readFully(readBuffer);
        }
        final CRC32 checksumCalculator = new CRC32();
        checksumCalculator.update(readBuffer);
        final long calculateEuropaCrc = checksumCalculator.getValue();
        LOG.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(calculateEuropaCrc), file.length());
        return calculateEuropaCrc;
    }

    /**
     * Streams the patch from the lock's reported sent_bytes to the end, one CHUNK_SIZE packet per
     * send. With a 1,000-byte patch, 253-byte chunks and 0 sent, it sends 253, 253, 253 and then
     * 241 bytes. Each packet counts toward progress.
     */
    private void dataTransfer(final GetProgressResponse response) throws IOException, InterruptedException, BluetoothException {
        final long patchSize = firmwareFile.length() - METADATA_SIZE - SIGNATURE_SIZE;
        final long bytesSkipped = METADATA_SIZE + response.sent_bytes;
        try (final FileInputStream fileReader = new FileInputStream(firmwareFile)) {
            final long actualNumberSkipped = fileReader.skip(bytesSkipped);
            if (actualNumberSkipped != bytesSkipped) {
                throw new IOException(String.format("Could not skip the meta data and sent bytes.  There are only %d bytes in the file.",actualNumberSkipped));
            }

            byte[] readBuffer = new byte[CHUNK_SIZE];
            while (response.sent_bytes != patchSize) {
                final long remaining = patchSize - response.sent_bytes;
                if (remaining < CHUNK_SIZE) {
                    // For the last, partial chunk the buffer shrinks to exactly the remaining
                    // bytes. That packet then ends the loop on the equality test.
                    readBuffer = new byte[(int)remaining];
                }
                final long numBytesRead = fileReader.read(readBuffer);
                if (numBytesRead == readBuffer.length) {
                    final ByteBuffer buffer = ByteBuffer.wrap(readBuffer);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    final JSONObject response2 = bluetoothAgent.sendJupiterOtaDataAndWait(buffer);
                    final int responseCode = response2.optInt("status", 0);
                    LOG.debug("Lock responded {} in data transfer", responseCode);
                    // Any status other than MORE_DATA is only logged, and the transfer keeps
                    // going.
                    if (responseCode != EuropaOtaProtocol.Status.MORE_DATA.ordinal()) {
                        LOG.error("Received unexpected Europa Status response {} after sending data", responseCode);
                    }
                    // Advancing this local count both ends the loop and moves the file position in
                    // step with it.
                    response.sent_bytes += readBuffer.length;
                    numPacketsSent++;
                    this.updateProgress();
                } else {
                    throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", numBytesRead));
                }
            }
        }
        LOG.debug("Switching to signature transfer");
        // run fetches a fresh GetProgressResponse on each pass, so the lock's next report, not
        // this assignment, picks the following step.
        response.state = JovianOtaProtocol.States.SIGNATURE_TRANSFER;
    }

    /**
     * Trigger programming of the Dialog firmware, wait for it to finish, then reconnect
     * and refresh the lock info to read the new firmware version.
     */
    private void finishDialogOta() throws InterruptedException, BluetoothException {
        // Kept only to log the version change once the lock is back.
        final String oldFwVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
        Object prohibitionToken = null;
        try {
            LOG.info("Setting flag to program the Dialog firmware.  This will trigger a disconnect");
            // Per the log message, the finish flag makes the lock disconnect and start
            // programming.
            bluetoothAgent.sendJupiterOtaFinish();
            LOG.info("Waiting {} ms for DLG programming to finish. During this time, you cannot use Bluetooth", DURATION_PROGRAMMING_DLG_MS);
            // Sleeps half the programming time, then waits the full time with progress. With
            // 10,000 ms that is 5,000 plus 10,000, 15 s in total.
            Thread.sleep(DURATION_PROGRAMMING_DLG_MS / 2);

            // A null token is tolerated with a warning. The finally block ends the prohibition
            // only when a token was obtained.
            prohibitionToken = AugustBluetoothManager.getInstance().prohibitConnections();
            // The lock has disconnected, so the old agent is dropped and a new one is obtained
            // below.
            bluetoothAgent = null;

            if (prohibitionToken == null) {
                // Don't abort, just log a warning
                LOG.warn("Failed to get a prohibit connections handle during Dialog firmware update. " +
                        "There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }

            waitWithProgress(DURATION_PROGRAMMING_DLG_MS);
        } finally {
            // This prohibition might be a null object
            // We should not release a null object
            if (prohibitionToken != null) {
                AugustBluetoothManager.getInstance().endProhibition(prohibitionToken);
            }
        }

        // Moves to the refresh phase. The AutoUpdater advances it in the background until the
        // outer finally cancels it.
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        final Progress.AutoUpdater progressUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(progressUpdater);

        try {
            LOG.info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");
            final AugustBluetoothManager.BlockingGetConnection blockingMethod = new AugustBluetoothManager.BlockingGetConnection();
            bluetoothAgent = null;
            // Allows 5 attempts. Each failure sleeps 10 s; the fifth leaves retries at 0 and
            // rethrows, so there are at most 4 sleeps.
            int retries = 5;
            try {
                while (bluetoothAgent == null) {
                    LOG.debug("Trying to reconnect after Dialog OTA");
                    try {
                        bluetoothAgent = (AugustBluetoothAgent) blockingMethod.getConnectionAndWait(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    } catch (GetConnectionException e) {
                        retries--;
                        LOG.warn("Failed to obtain Bluetooth connection after Dialog OTA. retriesRemaining = {}", retries, e);
                        if (retries <= 0) {
                            // give up
                            throw e;
                        }
                        Thread.sleep(DURATION_PROGRAMMING_DLG_MS);
                    }
                }

                // Update info from the lock (such as firmware version)
                bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);

                // Read after refreshAndWait, so it reflects the firmware now running on the lock.
                final String newFwVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();
                LOG.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldFwVersion, newFwVersion);
            } finally {
                // Disconnect
                AugustBluetoothManager.getInstance().releaseConnection(lockId, blockingMethod);
            }
        }
        finally {
            // Cancelled even on failure so the background updater does not keep moving the phase.
            ThreadUtil.cancel(progressUpdater);
        }
    }

    /**
     * Sends the finish flag and waits 5 s. When waitAfterUpdate is set, it waits 40 s more and
     * then polls the ZWave firmware version up to 11 times, 5 s apart. A matching version ends the
     * polling. A different version throws. A busy or failed reply waits and retries. After 11
     * tries with no definite answer the loop ends and the method returns normally.
     */
    private void finishSigmaOta() throws Exception {
        bluetoothAgent.sendJupiterOtaFinish();
        waitWithProgress(5000);
        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        final Progress.AutoUpdater progressUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(progressUpdater);
        try {
            final int getFirmwareVersionZWaveCmd = 0x09;
            final int maxTries = 11;
            if (waitAfterUpdate) {
                // This phase exists in the calculator only when waitAfterUpdate is true, which is
                // the same condition as this branch.
                progressCalculator.setProgress(Step.RefreshingZWaveFirmwareVersion);
                waitWithProgress(TimeUnit.SECONDS.toMillis(40));
                final long ZWaveCommandTimeout = TimeUnit.SECONDS.toMillis(5);
                for (int x = 0; x < maxTries; x++) {
                    final JSONObject zwSwVersion = bluetoothAgent.sendZWaveCommandAndWait(getFirmwareVersionZWaveCmd);
                    final ZWaveCommandResponse responseObj = new ZWaveCommandResponse(zwSwVersion);
                    if (responseObj.isSuccessful()) {
                        if (!responseObj.isOTAInProgress()) {
                            final String swVersion = responseObj.getFirmwareVersion();
                            // this.version is the constructor's parsed version, e.g. "1.4.12" from
                            // "fw_1.4.12".
                            if (this.version.equals(swVersion)) {
                                LOG.debug("ZWave fw version updated to {} - success!", swVersion);
                                break;
                            }

                            LOG.error("Error - expected version {}, got version {} from lock -- something didn't go right...", this.version, swVersion);
                            throw new Exception("Firmware version did not update");
                        } else {
                            LOG.debug("SD flashing still in progress - waiting...");
                        }
                    } else {
                        LOG.error("JSON response from ZWave Command {} was {}", getFirmwareVersionZWaveCmd, zwSwVersion);
                        LOG.error("ZWave Command returned non-zero!");
                    }
                    waitWithProgress(ZWaveCommandTimeout);
                }
            }
        } finally {
            // Update info from the lock (such as firmware version)
            bluetoothAgent.getLockInfo().refreshAndWait(bluetoothAgent, lockType);
            // The lock info refresh above runs even when the version check throws, so the cached
            // info is updated either way.
            ThreadUtil.cancel(progressUpdater);
        }
    }

    /**
     * Sends GET_PROGRESS and copies the reply into a new record. The status code is mapped to a
     * state by JovianOtaProtocol, and any missing key reads as 0.
     */
    private GetProgressResponse getProgress() throws InterruptedException, BluetoothException {
        final JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.GET_PROGRESS);
        final GetProgressResponse progressResponse = new GetProgressResponse();
        progressResponse.state = JovianOtaProtocol.responseCodeToStartState(response.optInt("status", 0));
        progressResponse.major = response.optInt("major", 0);
        progressResponse.minor = response.optInt("minor", 0);
        progressResponse.patch = response.optInt("patch", 0);
        progressResponse.sent_bytes = response.optLong("sent_bytes", 0);
        progressResponse.part_crc = response.optLong("part_crc", 0);
        LOG.debug("GET PROGRESS RESPONSE {} {}", response, progressResponse.state);
        return progressResponse;
    }

    /// Interrogate lock's update params and current state, determine
    /// if safe to perform an update
    private boolean initializeStartState(final GetProgressResponse progress) throws InterruptedException, IOException, BluetoothException {
        // run ignores the returned flag. A rejected state is acted on by the ABORT below, which
        // resets the record so the update starts over.
        LOG.info("OTA beginning start state validation");
        /// initial assumption, validated by qualifiers below
        boolean startStateValid = true;
        // Size of the patch between header and signature, the target for sent_bytes.
        final long patchSize = firmwareFile.length() - METADATA_SIZE - SIGNATURE_SIZE;
        switch (progress.state) {
            /// transfer finished or nearly finished: whole patch must have been sent with a matching CRC
            case SIGNATURE_TRANSFER:
            case PAUSED_VERIFIED:
            case TRANSFER_COMPLETE:
            case VERIFIED: {
                /// validate triv preconditions for updating partial firmware file
                if (!progress.getFirmwareVersion().equals(this.version)) {
                    LOG.warn("OTA failed to validate start state: to version mismatch");
                    LOG.warn("OTA version attempting to install: " + this.version);
                    LOG.warn("OTA version in progress: " + progress.state.toString());
                    startStateValid = false;
                }
                /// validate triv preconditions for updating partial firmware file
                if (progress.sent_bytes != patchSize) {
                    LOG.warn("OTA failed to validate start: too many bytes already sent");
                    LOG.warn("OTA sent_bytes: " + progress.sent_bytes);
                    LOG.warn("OTA patch_length: " + patchSize);
                    startStateValid = false;
                }
                /// validate triv preconditions for updating partial firmware file
                final long checkCRC = calculateEuropaCRC(firmwareFile, (int) progress.sent_bytes);
                if (progress.part_crc != checkCRC) {
                    LOG.warn("OTA failed to validate start state: crc mismatch");
                    LOG.warn("OTA crc calculated from firmware file: " + checkCRC);
                    LOG.warn("OTA crc reported by lock: " + progress.part_crc);
                    startStateValid = false;
                }
                break;
            }
            // These states need only a version match. An IDLE lock that fails the check is not
            // sent ABORT, because the abort condition below excludes IDLE.
            case IDLE:
            case ABORTED:
            case READY_FOR_DOWNLOAD:
            case DATA_TRANSFER: {
                /// validate triv preconditions
                if (!progress.getFirmwareVersion().equals(this.version)) {
                    LOG.warn("OTA failed to validate start state: to version mismatch");
                    LOG.warn("OTA version attempting to install: " + this.version);
                    LOG.warn("OTA version in progress: " + progress.getFirmwareVersion());
                    startStateValid = false;
                }
                break;
            }
            /// lock in paused upload state, attempt to continue or reset by aborting
            case PAUSED: {
                /// validate triv preconditions for updating partial firmware file
                if (!progress.getFirmwareVersion().equals(this.version)) {
                    LOG.warn("OTA failed to validate start state: version mismatch");
                    LOG.warn("OTA version attempting to install: " + this.version);
                    LOG.warn("OTA version in progress: " + progress.state.toString());
                    startStateValid = false;
                }
                /// validate triv preconditions for updating partial firmware file
                if (progress.sent_bytes > patchSize) {
                    LOG.warn("OTA failed to validate start state: too many bytes already sent");
                    LOG.warn("OTA sent_bytes: " + progress.sent_bytes);
                    LOG.warn("OTA patch_length: " + patchSize);
                    startStateValid = false;
                } else {
                    /// validate triv preconditions for updating partial firmware file
                    final long checkCRC = calculateEuropaCRC(firmwareFile, (int) progress.sent_bytes);
                    if (progress.part_crc != checkCRC) {
                        LOG.warn("OTA failed to validate start state: crc mismatch");
                        LOG.warn("OTA crc calculated from firmware file: " + checkCRC);
                        LOG.warn("OTA crc reported by lock: " + progress.part_crc);
                        startStateValid = false;
                    }
                }
                break;
            }
            // Any other state is treated as unusable and leads to ABORT.
            default: {
                LOG.info("OTA failed to validate start state: unknown state " + progress.state);
                startStateValid = false;
                break;
            }
        }
        /// unusable start state: abort whatever update the lock has in progress
        if (!startStateValid && progress.state != JovianOtaProtocol.States.IDLE) {
            // The lock must answer ABORT with OK, or IllegalStateException is thrown and run gives
            // up.
            final JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            final int status = response.optInt("status", 0);
            if (!EuropaOtaProtocol.Status.OK.isEqualTo(status)) {
                LOG.info("OTA failed to abort current state");
                throw new IllegalStateException("OTA failed to abort current state");
            }
            // Resetting the local record means the packet counts below are computed from an empty
            // transfer.
            progress.state = JovianOtaProtocol.States.ABORTED;
            progress.sent_bytes = 0;
            progress.part_crc = 0;
        }

        // Counts packets for progress: 1000-byte patch, 253-byte chunks, 0 sent gives 0 sent and 1
        // header + 3 full chunks + 1 partial + 1 signature = 6. With 506 sent it gives 2 sent and
        // 2 + 1 + 1 + 1 + 1 = 6. The initial 1 is overwritten below.
        this.numPacketsToSend = 1;
        // Ceiling of sent_bytes / CHUNK_SIZE, so a partly sent chunk counts as one packet.
        this.numPacketsSent = (int) (progress.sent_bytes / CHUNK_SIZE);
        if (progress.sent_bytes % CHUNK_SIZE > 0) {
            this.numPacketsSent++;
        }
        // The extra 1 is the metadata packet.
        this.numPacketsToSend = this.numPacketsSent + 1;
        this.numPacketsToSend += ((patchSize - progress.sent_bytes) / CHUNK_SIZE);
        if ((patchSize - progress.sent_bytes) % CHUNK_SIZE > 0) {
            this.numPacketsToSend++;
        }
        // 64 / 253 is 0 with remainder 64, so the signature counts as one packet, matching the
        // single send in signatureTransfer.
        this.numPacketsToSend += (SIGNATURE_SIZE / CHUNK_SIZE);
        if (SIGNATURE_SIZE % CHUNK_SIZE > 0) {
            this.numPacketsToSend++;
        }

        // Rescales the transmit phase to 60 ms per packet: 6 packets give 360 ms.
        EuropaFirmwareUpdateTask.Step.TransmittingUpdate.expectedDuration = this.numPacketsToSend * 60;
        this.progressCalculator.setProgress(EuropaFirmwareUpdateTask.Step.TransmittingUpdate);

        LOG.info("OTA successfully validate start state: " + progress.state.toString());
        return startStateValid;
    }

    /**
     * Reads the 11-byte header from the file and sends DOWNLOAD as a 16-byte little-endian buffer:
     * the command byte, the whole file length as a 4-byte int, then the header. An OK reply counts
     * one packet. Any other reply throws IllegalStateException.
     */
    private void metadata(final GetProgressResponse lockProgress) throws IOException, BluetoothException, InterruptedException {
        /// fetch relevant metadata from the file
        final byte[] metadataBuffer;
        try (final FileInputStream fileReader = new FileInputStream(firmwareFile)) {
            metadataBuffer = new byte[METADATA_SIZE];
            if (fileReader.read(metadataBuffer) < METADATA_SIZE) {
                throw new IllegalStateException("unable to read metadata from file");
            }
        }
        // 5 is 1 command byte plus 4 length bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(5 + METADATA_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        final JovianOtaProtocol.Commands command = JovianOtaProtocol.Commands.DOWNLOAD;
        buffer.put(command.getByteValue());
        // The length is that of the whole file, header and signature included, cut to int.
        buffer.putInt((int) firmwareFile.length());
        buffer.put(metadataBuffer);
        /// push
        final JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(command, buffer);
        final int responseCode = response.optInt("status", 0);
        /// if nominal progress, update state
        if (EuropaOtaProtocol.Status.OK.isEqualTo(responseCode)) {
            lockProgress.state = JovianOtaProtocol.States.DATA_TRANSFER;
            this.numPacketsSent++;
            this.updateProgress();
        } else {
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + command.name());
        }
    }

    /**
     * Tell the lock to prepare itself for the OTA process
     *
     * @param lockProgress a record of the lock's progress in the OTA
     */
    private void prepare(final GetProgressResponse lockProgress) throws InterruptedException, BluetoothException {
        // Only an INVALID_COMMAND reply counts as failure here. Any other status is taken as ready
        // for download.
        final JovianOtaProtocol.Commands prepareCmd = JovianOtaProtocol.Commands.PREPARE_DOWNLOAD;
        final JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(prepareCmd);
        final int responseCode = response.optInt("status", 0);
        /// if nominal progress, update state
        if (EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(responseCode)) {
            // The ABORT reply is not examined. The exception that follows ends the update through
            // run's catch.
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + prepareCmd.name());
        } else {
            lockProgress.state = JovianOtaProtocol.States.READY_FOR_DOWNLOAD;
        }
    }

    /// Tell the lock to begin resuming the paused update
    private void resume(final GetProgressResponse lockProgress) throws InterruptedException, BluetoothException {
        // Sent for both PAUSED and PAUSED_VERIFIED. Unlike prepare, any status other than OK sends
        // ABORT and throws.
        final JovianOtaProtocol.Commands resumeCmd = JovianOtaProtocol.Commands.RESUME_OTA;
        final JSONObject response = bluetoothAgent.sendJupiterOtaCommandAndWait(resumeCmd);
        final int responseCode = response.optInt("status", 0);
        /// abort if the lock did not accept the resume
        if (!EuropaOtaProtocol.Status.OK.isEqualTo(responseCode)) {
            bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + resumeCmd.name());
        }
    }

    /**
     * Upload the signature bytes to the lock
     *
     * @param lockProgress a record of the lock's progress in the update
     */
    private void signatureTransfer(final GetProgressResponse lockProgress) throws InterruptedException, IOException, BluetoothException {
        // Reads the last 64 bytes of the file and sends them as one data packet. The lock must
        // answer OK, and a short read throws IOException.
        LOG.debug("Signature transfer step");
        final byte[] metadataBuffer = new byte[SIGNATURE_SIZE];
        try (final FileInputStream fileReader = new FileInputStream(firmwareFile)){
            fileReader.skip(firmwareFile.length() - SIGNATURE_SIZE);
            final int numberBytesRead = fileReader.read(metadataBuffer);
            if (numberBytesRead == SIGNATURE_SIZE) {
                final ByteBuffer buffer = ByteBuffer.wrap(metadataBuffer);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                final JSONObject response = bluetoothAgent.sendJupiterOtaDataAndWait(buffer);
                final int status = response.optInt("status", 0);
                LOG.debug("Signature transfer response code {}", status);
                if (EuropaOtaProtocol.Status.OK.isEqualTo(status)){
                    LOG.debug("Lock received signature information - proceeding normally.");
                    this.numPacketsSent++;
                    this.updateProgress();
                } else {
                    throw new IllegalStateException("Lock responded during signature transfer with " + status);
                }
            } else {
                throw new IOException(String.format("Could not read patch, ran out of bytes.  There are only %d bytes in the file.", numberBytesRead));
            }
        }
        // Local only. run's next getProgress call decides the next step.
        lockProgress.state = JovianOtaProtocol.States.TRANSFER_COMPLETE;
        LOG.debug("Signature transfer complete");
    }

    /// log the progress of the update to console and notify
    ///  listeners of the progress to allow updating UIs
    private void updateProgress(){
        /// report only after enough bytes since the last report, on the first report, or when done
        if ((numPacketsSent - numPacketsReported) * CHUNK_SIZE < BYTES_TO_THROTTLE && numPacketsReported != 0 && numPacketsToSend != numPacketsSent) {
            // Skips the report while fewer than BYTES_TO_THROTTLE bytes have gone since the last
            // one. The first report and the final packet always go through.
            return;
        }
        // Fraction of packets sent, e.g. 3 of 6 gives 0.5 within the transmit phase.
        final float progress = ((float)numPacketsSent)/((float)numPacketsToSend);
        LOG.debug("Uploading firmware {} complete", progress);
        this.progressCalculator.setProgress(Step.TransmittingUpdate, progress);
        this.numPacketsReported = this.numPacketsSent;
    }

    /**
     * verify the transfer state on the lock
     *
     * @param lockProgress a record of the lock's state in the update
     */
    private void verify(final GetProgressResponse lockProgress) throws InterruptedException, BluetoothException {
        // Sends VERIFY with the full-patch CRC. If the CRC cannot be computed the error is logged
        // and 0 is sent instead. Only an INVALID_COMMAND reply counts as failure: it sends ABORT
        // and throws. Any other status marks the record VERIFIED.
        LOG.debug("Starting verify step");
        long checkCRC = 0;
        try {
            checkCRC  =calculateEuropaCrcFull(firmwareFile);
        }
        catch (IOException e) {
            LOG.error("Error computing CRC for file {}", e);
        }
        final ByteBuffer buffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        final JovianOtaProtocol.Commands verifyCmd = JovianOtaProtocol.Commands.VERIFY;
        buffer.put(verifyCmd.getByteValue());
        // CRC32 values fit in 32 bits, so the int cast keeps the full checksum, written
        // little-endian after the command byte.
        buffer.putInt((int)checkCRC);
        final JSONObject response = this.bluetoothAgent.sendJupiterOtaCommandAndWait(verifyCmd, buffer);
        final int responseCode = response.optInt("status", 0);
        LOG.debug("Verify response is: {}", responseCode);
        /// if all is well, update state
        if (!EuropaOtaProtocol.Status.INVALID_COMMAND.isEqualTo(responseCode)) {
            /// verification complete
            LOG.debug("Verify complete");
            lockProgress.state = JovianOtaProtocol.States.VERIFIED;
        } else {
            this.bluetoothAgent.sendJupiterOtaCommandAndWait(JovianOtaProtocol.Commands.ABORT);
            throw new IllegalStateException("Lock responded \"Invalid Command\" in response to " + verifyCmd.name());
        }
    }

    @Override
    public synchronized void addListener(final Progress.Listener listener) {
        // Listeners are held by the calculator and receive every setProgress call made by the
        // task.
        this.progressCalculator.addListener(listener);
    }

    /**
     * Did the run of this task update the lock firmware successfully?
     * @return Did the run of this task update the lock firmware successfully?
     */
    @Override
    public boolean didUpdateSucceed(){
        // false until run completes the VERIFIED step. Any exception in run leaves it false,
        // because run logs exceptions instead of throwing them.
        return this.updateSucceeded;
    }

    @Override
    public synchronized long getExpectedDuration() {
        // Delegates to the calculator, so it reflects the phases added in the constructor and any
        // durations rewritten since.
        return progressCalculator.getExpectedDuration();
    }

    @Override
    public synchronized void removeListener(final Progress.Listener listener) {
        this.progressCalculator.removeListener(listener);
    }

    /**
     * Install the firmware on the Europa
     */
    @Override
    public void run(){
        // Repeats the constructor's checks and also requires the file to exist and be readable
        // when the run starts.
        if (lockId == null) {
            throw new IllegalStateException("Can't run the EuropaFirmwareUpdateTask on a lockId that is null");
        } else if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.canRead()) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to EuropaFirmwareUpdateTask.run");
        }
        // Resets the programming phase to its default before this run's estimates are shown.
        EuropaFirmwareUpdateTask.Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_DLG_MS;
        // The class monitor makes the guard check and set one step for all tasks of this class. A
        // second task throws here before touching the lock.
        synchronized (EuropaFirmwareUpdateTask.class) {
            if (isFirmwareUpdateGuardSet()) {
                throw new IllegalStateException("Can't run EuropaFirmwareUpdateTask, another one is already in progress");
            } else {
                setFirmwareUpdateGuard(firmwareFile);
            }
        }

        // The finally block always marks progress done and clears the guard. Exceptions are logged
        // and not rethrown, so callers learn the outcome only from didUpdateSucceed.
        try {
            progressCalculator.setProgress(Step.GettingBluetoothConnection);


            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection(lockId);

            // Replaces the static CHUNK_SIZE with the negotiated size before any packet counts are
            // computed. It goes through the manager, not the agent, so it runs before the null
            // check.
            setMTUAndWait(BIG_CHUNK);

            if (bluetoothAgent == null) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
            }

            /// disable homekit advertising during the update
            bluetoothAgent.disableHomeKitAdvertisingAndWait();
            // Sent only for the sub-device update, before any OTA command.
            if (zwaveOTA) {
                bluetoothAgent.sendZWaveCommandAndWait(1);
            }
            ///  raise the inactivity timeout for the duration of the update
            bluetoothAgent.sendSetParameterAndWait("BLE_INACTIVITY_TIMEOUT",(int) TimeUnit.SECONDS.toMillis(90));
            // The lock's inactivity timeout has been raised to 90 s before the long transfer.
            progressCalculator.setProgress(Step.CheckingFirmwareState);

            /// validate starting state conditions for firmware update
            final GetProgressResponse progressResponse = this.getProgress();

            // Validates, or aborts and resets, whatever update the lock already has before the
            // state loop begins.
            this.initializeStartState(progressResponse);

            /// lock state machine
            while (!updateSucceeded) {
                // Each pass asks the lock for its state, so the lock's report drives the machine
                // and a transfer interrupted mid-run resumes from the lock's byte count.
                final GetProgressResponse progress = this.getProgress();
                switch (progress.state) {
                    case IDLE:
                    case ABORTED: {
                        /// update lock current state to READY_FOR_DOWNLOAD
                        this.prepare(progress);
                        break;
                    }
                    case READY_FOR_DOWNLOAD: {
                        /// lock in ready state, send file's metadata
                        /// if all goes well, update lock current state to DATA_TRANSFER
                        this.metadata(progress);
                        break;
                    }
                    case DATA_TRANSFER: {
                        /// lock in programming state, continue sending data
                        /// if all goes well, update lock current state to SIGNATURE_TRANSFER
                        this.dataTransfer(progress);
                        break;
                    }
                    case SIGNATURE_TRANSFER: {
                        this.signatureTransfer(progress);
                        break;
                    }
                    case PAUSED:
                    case PAUSED_VERIFIED: {
                        /// lock in paused state, send resume command
                        this.resume(progress);
                        break;
                    }
                    case TRANSFER_COMPLETE: {
                        /// lock has received entire file, initiate verification
                        /// if all goes well, update lock current state to VERIFIED
                        this.verify(progress);
                        break;
                    }
                    case VERIFIED: {
                        /// NO next state, conclude update process with final flag exchange
                        /// wait for lock to reboot
                        if (zwaveOTA) {
                            finishSigmaOta();
                        } else {
                            this.finishDialogOta();
                        }

                        // Runs on the agent current after the finish step, which for the Dialog
                        // path is the reconnected one.
                        this.bluetoothAgent.sendSetParameterAndWait("BLE_INACTIVITY_TIMEOUT",(int) TimeUnit.SECONDS.toMillis(30));
                        updateSucceeded = true;
                        break;
                    }
                    default: {
                        // Any state with no case stops the update.
                        throw new IllegalStateException("Unknown OTA sta "   + progress.state );
                    }
                }
            }
        } catch (Exception e) {
            // Swallowed after logging: updateSucceeded stays false.
            LOG.error("Firmware update failed", e);
        } finally {

            // Done is set whether the update succeeded or failed.
            progressCalculator.setDone();
            clearFirmwareUpdateGuard();
        }
    }

    public void setMTUAndWait(final int mtu) {
        // The manager returns the size actually set. Because CHUNK_SIZE is static, the result
        // changes packet sizing for every instance.
        CHUNK_SIZE = AugustBluetoothManager.getInstance().setMTUAndWait(mtu);
    }

    /**
     * Sleeps in 500 ms ticks and reports the elapsed fraction of the current phase. 5,000 ms gives
     * 10 ticks reporting 0.1 to 1.0. 1,200 ms gives 3 ticks, 1,500 ms in total, and a last
     * fraction of 1.25.
     */
    protected void waitWithProgress(long totalWaitMillis) throws InterruptedException {
        final long interval = 500;
        long elapsed = 0;
        while (elapsed < totalWaitMillis) {
            Thread.sleep(interval);
            elapsed += interval;
            progressCalculator.setProgress(progressCalculator.getCurStep(), (float)elapsed/(float)totalWaitMillis);
        }
    }
}
