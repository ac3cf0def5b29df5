/*
 * Pushes a firmware image to a lock over Bluetooth and then has the lock program it into one of
 * three chip types ("st", "ti" or "arm"), reporting progress through a Progress.Calculator that
 * holds six ordered steps. The constructor validates its arguments and seeds step durations from
 * the chip type. run then connects and compares the file's CRC32 with the asset the peripheral
 * holds, resetting the asset when they differ, and streams the file cluster by cluster, resending
 * only the slivers the peripheral reports missing. After the transfer, a chip-specific method
 * starts programming, waits a fixed time, reconnects and reads the firmware version back. Any
 * exception inside run's main block is logged and leaves didUpdateSucceed false.
 */
package com.tallevo.ble2;

import androidx.annotation.NonNull;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothMessagingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.tallevo.ble2.exceptions.BluetoothConnectionException;
import com.tallevo.ble2.proto.OtaCluster;
import com.tallevo.ble2.proto.OtaStatusResponse;
import com.tallevo.util.Progress;
import com.tallevo.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class LegacyFirmwareUpdateTask extends AbstractFirmwareUpdateTask {
    private static final Logger LOG = LoggerFactory.getLogger(LegacyFirmwareUpdateTask.class);

    // Initial guesses for how long these steps will take. We improve accuracy, as we go along
    // using intermediate progress information
    private static final long DURATION_PROGRAMMING_ARM_MS = 10000;
    private static final long DURATION_PROGRAMMING_TI_MS = 45000;
    private static final long DURATION_PROGRAMMING_ST_MS = 60000;
    private static final long DURATION_REFRESH_VERSION_TI_MS = 5000;
    private static final long DURATION_REFRESH_VERSION_ARM_MS = 3000;

    // When calculating the initial expectedDuration, if the firmware file hasn't been downloaded
    // yet, we need to guess what each file size is.
    private static final long TYPICAL_FILE_SIZE_ARM = 50000;
    private static final long TYPICAL_FILE_SIZE_TI = 70000;

    /**
     * Progress steps in the order they are added to the calculator. The durations are mutable
     * fields of enum constants, so they are shared by every task instance, and each constructor or
     * run call overwrites the values for all of them.
     */
    public enum Step implements Progress.Step {
        GettingBluetoothConnection(1000),
        CheckingFirmwareState(1000),
        TransmittingUpdate(90000),
        ValidatingTransfer(2000),
        ProgrammingFirmware(DURATION_PROGRAMMING_ARM_MS),
        RefreshingFirmwareVersion(DURATION_REFRESH_VERSION_ARM_MS);

        /**
         * Milliseconds. Overwritten by the constructor and by run for TransmittingUpdate,
         * ProgrammingFirmware and RefreshingFirmwareVersion; the other steps keep their declared
         * values.
         */
        long expectedDuration;

        Step(long expectedDuration) {
            this.expectedDuration = expectedDuration;
        }

        @Override
        public long getExpectedDuration() {
            return expectedDuration;
        }
    }

    /**
     * Calculates the CRC32 of the given file.
     */
    public static long calculateCRC(File file) throws IOException {
        // The stream is closed by try-with-resources even when a read throws, and the IOException
        // propagates to the caller. In run, that caller's catch block turns it into a failed
        // update.
        try (FileInputStream fis = new FileInputStream(file)) {
            CRC32 crc32 = new CRC32();

            //read file and update bytes in CRC32
            byte[] buffer = new byte[3072];
            // read returns -1 at end of file, so the loop stops there. Only the bytes actually
            // read are fed to the CRC, so a short final read such as 1000 of 3072 bytes does not
            // add stale buffer contents.
            int length = fis.read(buffer);
            while (length > 0) {
                crc32.update(buffer, 0, length);
                length = fis.read(buffer);
            }
            long firmwareCRC = crc32.getValue();
            LOG.info("CRC from file is 0x{}.  File size is {} bytes", Long.toHexString(firmwareCRC), file.length());
            return firmwareCRC;
        }
    }

    protected String lockId;
    protected AugustBluetoothAgent bluetoothAgent;
    protected File firmwareFile;

    protected String chip;

    protected boolean updateSucceeded = false;
    protected Progress.Calculator progressCalculator;
    private final LockInfo.LockType lockType;

    /**
     * Throws IllegalArgumentException for a null or empty lockId or chip, for a null file, or for
     * an unrecognised chip. The file itself may not exist yet; only run requires it to be
     * readable.
     */
    public LegacyFirmwareUpdateTask(final String lockId, final LockInfo.LockType lockType, final String chip, final File firmwareFile) {
        this.lockType = lockType;
        if (lockId == null || lockId.isEmpty()) {
            throw new IllegalArgumentException("LockId parameter is null or empty inside FirmwareUpdateTask constructor");
        }
        if (chip == null || chip.isEmpty()) {
            throw new IllegalArgumentException("Chip parameter is null or empty inside FirmwareUpdateTask constructor");
        }
        if (firmwareFile == null) {
            throw new IllegalArgumentException("FirmwareFile is null inside FirmwareUpdateTask constructor");
        }
        this.lockId = lockId;
        this.chip = chip;
        this.firmwareFile = firmwareFile;

        // As soon as we have the chip set, we can calculate the expected duration for the
        // ProgrammingFirmware step
        long typicalFileSize = 0;
        // "st" and "arm" share the ARM estimates here. run later raises ProgrammingFirmware to the
        // ST value when the chip is "st". The chosen typical size is the fallback used when the
        // file cannot be read yet.
        switch (chip) {
            case "st":
            case "arm":
                Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_ARM_MS;
                Step.RefreshingFirmwareVersion.expectedDuration = DURATION_REFRESH_VERSION_ARM_MS;
                typicalFileSize = TYPICAL_FILE_SIZE_ARM;
                break;
            case "ti":
                Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_TI_MS;
                Step.RefreshingFirmwareVersion.expectedDuration = DURATION_REFRESH_VERSION_TI_MS;
                typicalFileSize = TYPICAL_FILE_SIZE_TI;
                break;
            default:
                throw new IllegalArgumentException(String.format("Unrecognized chip %s inside LegacyFirmwareUpdateTask constructor", chip));
        }

        // The transmit estimate is fileSize * 60 / 12, that is 5 ms per byte. For example, an
        // unreadable ARM file falls back to 50000 bytes, giving 250000 ms. run replaces this
        // estimate once the real sliver count is known.
        long fileSize = (firmwareFile.exists() && firmwareFile.canRead()) ? firmwareFile.length() : typicalFileSize;

        // Transmitting time is estimated from the file size
        Step.TransmittingUpdate.expectedDuration = (fileSize * 60) / 12;

        // Steps must be added in execution order, because run and the programming methods advance
        // through them in exactly this sequence.
        progressCalculator = new Progress.Calculator(String.format("LegacyFirmwareUpdateTask-%s", chip));
        progressCalculator.addStep(Step.GettingBluetoothConnection);
        progressCalculator.addStep(Step.CheckingFirmwareState);
        progressCalculator.addStep(Step.TransmittingUpdate);
        progressCalculator.addStep(Step.ValidatingTransfer);
        progressCalculator.addStep(Step.ProgrammingFirmware);
        progressCalculator.addStep(Step.RefreshingFirmwareVersion);
    }

    /**
     * The listener methods and getExpectedDuration delegate to the calculator and are synchronized
     * on this task.
     */
    @Override
    public synchronized void addListener(Progress.Listener listener) {
        progressCalculator.addListener(listener);
    }

    /**
     * Stays false until one of the programming methods returns normally inside run. The catch
     * block in run resets it to false on any exception.
     */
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
        // These precondition failures throw before the firmware guard is set and before the try
        // block, so they escape to the caller and the progress calculator is never marked done.
        if (lockId == null) {
            throw new IllegalStateException("Can't run the LegacyFirmwareUpdateTask on a lockId that is null");
        }
        if (chip == null || chip.isEmpty()) {
            throw new IllegalStateException("Chip parameter is null or empty in call to LegacyFirmwareUpdateTask.run");
        }
        if (firmwareFile == null || !firmwareFile.exists() || !firmwareFile.canRead()) {
            throw new IllegalStateException("FirmwareFile parameter is invalid in call to LegacyFirmwareUpdateTask.run");
        }
        // Programming durations are re-seeded here because the constructor gave "st" the ARM
        // value. An unknown chip is unreachable after the constructor's own check, but it still
        // fails fast here.
        switch (chip) {
            case "st":
                Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_ST_MS;
                break;
            case "ti":
                Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_TI_MS;
                break;
            case "arm":
                Step.ProgrammingFirmware.expectedDuration = DURATION_PROGRAMMING_ARM_MS;
                break;
            default:
                throw new IllegalStateException(String.format("Chip %s is not recognized when calculating expectedDuration inside LegacyFirmwareUpdateTask.run", chip));
        }
        // The guard is set before the try, and the finally block clears it, so every path that
        // reaches the try releases it.
        setFirmwareUpdateGuard(firmwareFile);
        LOG.info("Starting to install {} firmware update from file {}", chip, firmwareFile);
        try {
            progressCalculator.setProgress(Step.GettingBluetoothConnection);
            // A null agent means there is no current connection for this lock. The exception
            // thrown then is caught below, and the update is reported as failed.
            bluetoothAgent = AugustBluetoothManager.getInstance().getWeakConnection(lockId);
            if( bluetoothAgent == null ) {
                throw new BluetoothConnectionException("Can't install firmware for lockId %s because we're no longer connected to this lock", lockId);
            }

            progressCalculator.setProgress(Step.CheckingFirmwareState);
            // The file CRC is computed before the status request, so the comparison below uses the
            // whole file exactly as it sits on disk now.
            long fileCRC = calculateCRC(firmwareFile);
            OtaStatusResponse otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();

            // If the peripheral's asset doesn't have the CRC of this file, reset the asset and
            // create a new one for this file
            long assetCRC = otaStatusResponse.getAssetCrc();
            // A matching asset CRC means the peripheral already holds an asset for this exact
            // file, so the transfer resumes at its current cluster. On a mismatch, the asset is
            // reset, recreated with the file's length and CRC, and checked again; if the CRCs
            // still differ, the update aborts.
            if (fileCRC != assetCRC) {
                LOG.warn("The CRC from the file 0x{} does not match the CRC reported by the peripheral 0x{}. This means that the asset has changed.  We'll need to reset and create a new asset", Long.toHexString(fileCRC), Long.toHexString(assetCRC));
                bluetoothAgent.sendOtaResetAssetAndWait();
                bluetoothAgent.sendOtaCreateAssetAndWait(firmwareFile.length(), fileCRC);
                otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                long newAssetCRC = otaStatusResponse.getAssetCrc();
                if (fileCRC != newAssetCRC) {
                    LOG.error("After reset, the CRC from the file {} still doesn't match the CRC from the peripheral {}. This means that something is wrong with our reset process.  We can't update the firmware", Long.toHexString(fileCRC), Long.toHexString(newAssetCRC));
                    throw new BluetoothMessagingException("Assets CRCs don't match after reset");
                }
            }

            // The status response is the single source of what the peripheral has received. It is
            // refreshed after every write round, reset or cluster selection below.
            int currentOTACluster = otaStatusResponse.getCurrentCluster();
            LOG.info("The peripheral is ready to receive OTA cluster {}", currentOTACluster);

            OtaCluster.FileReader fileReader = new OtaCluster.FileReader(firmwareFile);
            // Skipping to the peripheral's current cluster means clusters it already holds are not
            // read or sent again.
            fileReader.skipToCluster(currentOTACluster);

            // 768 bytes per slice, 64 slivers per slice
            int numberOfSlices = (int) Math.ceil((firmwareFile.length() / 768.0));
            // The sliver count comes from rounding the file up to whole 768-byte slices, with 64
            // slivers per slice. For example, a 50000-byte file gives ceil(65.1) = 66 slices and
            // 4224 slivers, so the TransmittingUpdate estimate at 60 ms per sliver becomes 253440
            // ms.
            int numberOfSlivers = numberOfSlices * 64;
            LOG.info("The file has {} slivers, of which {} still need to be transferred", numberOfSlivers, (numberOfSlices - currentOTACluster) * 64);

            // Now that we know how many slivers are in the file, we can go back and update the
            // expected duration for the TransmittingUpdate step, at 60ms per sliver
            Step.TransmittingUpdate.expectedDuration = numberOfSlivers * 60L;
            progressCalculator.setProgress(Step.TransmittingUpdate);

            // readNextCluster returning null marks the end of the file and ends the transfer loop.
            OtaCluster cluster = fileReader.readNextCluster();
            while (cluster != null) {
                boolean allSlicesGood = false;
                int prevMissingSlivers = 0;

                // A cluster is retried until every one of its slice CRCs matches the peripheral's.
                // prevMissingSlivers starts at 0, so the first round with any missing slivers
                // always writes them.
                while (!allSlicesGood) {
                    ArrayList<Integer> missingSlivers = new ArrayList<>();
                    // Get all the missing slivers in this cluster
                    int firstSlice = cluster.getFirstSliceIndex();
                    int lastSlice = cluster.getLastSliceIndex();

                    // Only slices whose CRC differs are asked for their missing slivers.
                    // removeUnneededSlivers filters that list against the cluster before it is
                    // counted.
                    for (int slice = firstSlice; slice <= lastSlice; ++slice) {
                        if (cluster.getCrcForSlice(slice) != otaStatusResponse.getCrcForSlice(slice)) {
                            ArrayList<Integer> missingSliversForSlice = otaStatusResponse.getMissingSlivers(slice);
                            missingSliversForSlice = cluster.removeUnneededSlivers(missingSliversForSlice);
                            LOG.info("There are {} missing slivers in slice {}", missingSliversForSlice.size(), slice);
                            missingSlivers.addAll(missingSliversForSlice);
                        }
                    }

                    int completedSlivers = cluster.getNumSlivers() - missingSlivers.size();
                    LOG.info("Cluster starting at sliceIndex {} has {} total slivers ({} completed, {} missing)", cluster.getFirstSliceIndex(), cluster.getNumSlivers(), completedSlivers, missingSlivers.size());
                    if (missingSlivers.size() == 1) {
                        LOG.debug("The missing sliver is sliverIndex {}", missingSlivers.get(0));
                    }
                    if (missingSlivers.size() > 0) {
                        // An unchanged missing count means the last write round made no progress.
                        // For example, 12 missing slivers before and after a round trigger a
                        // cluster reset instead of another resend. Resetting prevMissingSlivers to
                        // 0 then guarantees the next round writes.
                        if (missingSlivers.size() == prevMissingSlivers) {
                            LOG.warn("We still have {} missing slivers in cluster {}.  We're clearly not making progress.  Resetting this cluster", missingSlivers.size(), cluster.getFirstSliceIndex());
                            bluetoothAgent.sendOtaResetClusterAndWait(cluster.getFirstSliceIndex());
                            otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                            prevMissingSlivers = 0;
                        } else {
                            prevMissingSlivers = missingSlivers.size();

                            // Slivers are written without waiting for a reply, with a 60 ms pause
                            // after each one. Their arrival is checked only by the status request
                            // after the loop.
                            for (Integer sliverIndex : missingSlivers) {
                                byte[] sliver = cluster.getSliver(sliverIndex);
                                // A null sliver stops this round early; the status refresh below
                                // still runs, and the next round recomputes what is missing.
                                if (sliver == null) {
                                    break;
                                }
                                bluetoothAgent.sendOtaWriteSliver(sliverIndex, sliver);
                                completedSlivers++;
                                // Progress is reported every 8 slivers. Overall progress assumes
                                // earlier clusters are complete: with first slice 10 and 16
                                // completed, 10 * 64 + 16 = 656 of 4224 slivers, about 15.5%.
                                if (completedSlivers % 8 == 0) {
                                    int transmittedSlivers = cluster.getFirstSliceIndex() * 64 + completedSlivers;
                                    float percentComplete = (float) transmittedSlivers / numberOfSlivers;
                                    LOG.debug("{} out of {} slivers have been transmitted.  Transmission is {}% complete", transmittedSlivers, numberOfSlivers, percentComplete * 100);
                                    progressCalculator.setProgress(Step.TransmittingUpdate, percentComplete);
                                }
                                Thread.sleep(60);
                            }
                            LOG.info("Finished writing {} slivers for cluster starting at slice index {}.  Checking to see which ones were received correctly", missingSlivers.size(), cluster.getFirstSliceIndex());
                            // This fresh status drives the next pass of the while loop, which
                            // recomputes the missing slivers from it.
                            otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                        }
                    } else {
                        // We have no missing slivers, but we still double-check the CRC of
                        // every slice in this cluster before moving on.
                        allSlicesGood = true;
                        // Any slice whose CRC still differs, even with no slivers missing, forces
                        // a cluster reset and another pass.
                        for (int slice = firstSlice; slice <= lastSlice; ++slice) {
                            LOG.info("Validating CRC for slice {}", slice);
                            long firmwareCRC = otaStatusResponse.getCrcForSlice(slice);
                            long clusterCRC = cluster.getCrcForSlice(slice);
                            if (firmwareCRC != clusterCRC) {
                                LOG.warn("All slivers have been transmitted, but the CRCs for slice {} don't match. CRC from file = {}, CRC from peripheral = {}.", slice, clusterCRC, firmwareCRC);
                                allSlicesGood = false;
                            }
                        }
                        // continue restarts the retry loop with the reset status, rather than
                        // moving to the next cluster.
                        if (!allSlicesGood) {
                            LOG.info("Resetting cluster {} and trying again", cluster.getFirstSliceIndex());
                            bluetoothAgent.sendOtaResetClusterAndWait(cluster.getFirstSliceIndex());
                            otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                            prevMissingSlivers = 0;
                            continue;
                        }
                        LOG.info("Done with cluster starting at sliceIndex {}", cluster.getFirstSliceIndex());
                    }
                }

                // The peripheral must be told to select the next cluster, and the status must be
                // re-read, before that cluster's CRCs are compared against the status.
                cluster = fileReader.readNextCluster();
                if (cluster != null) {
                    bluetoothAgent.sendOtaSelectClusterAndWait(cluster.getFirstSliceIndex());
                    otaStatusResponse = bluetoothAgent.sendOtaGetStatusAndWait();
                }
            }

            LOG.info("Programming chip {} with firmware from file {}", chip, firmwareFile);

            // Each case sets updateSucceeded only after its programming method returns normally.
            // The return inside the try still runs the finally block.
            switch (chip) {
                case "st":
                    programStFirmware();
                    updateSucceeded = true;
                    return;
                case "ti":
                    programBluetoothFirmware();
                    updateSucceeded = true;
                    return;
                case "arm":
                    programArmFirmware();
                    updateSucceeded = true;
                    return;
                default:
                    throw new IllegalStateException(String.format("Unrecognized chip '%s' when programming firmware", chip));
            }
        } catch (Exception e) {
            // Every failure, including a failed version check in a programming method, ends here.
            // The exception is logged rather than rethrown, so callers learn the outcome only
            // through didUpdateSucceed.
            LOG.error("Firmware update failed", e);
            updateSucceeded = false;
        } finally {
            // Runs on success and on failure alike, so listeners always see completion and the
            // guard is always cleared.
            progressCalculator.setDone();
            clearFirmwareUpdateGuard();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the file name only, giving "Install-" followed by that name.
        return String.format("Install-%s", firmwareFile.getName());
    }

    /**
     * Starts ARM programming over the existing connection, waits the fixed ARM duration, then
     * opens a new connection to refresh and log the firmware version. It logs both the old and new
     * versions.
     */
    private void programArmFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);

        String oldFirmwareVersion = bluetoothAgent.getLockInfo().getArmFirmwareVersion();

        bluetoothAgent.sendOtaProgram();

        LOG.info("Waiting {} ms for ARM programming to complete", DURATION_PROGRAMMING_ARM_MS);
        waitWithProgress(DURATION_PROGRAMMING_ARM_MS);

        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);

        // The auto-updater advances the refresh step in the background while the blocking
        // reconnect runs. It is cancelled in the finally block whether or not the reconnect
        // succeeds.
        Progress.AutoUpdater refreshVersionAutoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(refreshVersionAutoUpdater);
        AugustBluetoothManager.BlockingGetConnection getBleConfig = new AugustBluetoothManager.BlockingGetConnection();
        // The old agent is dropped before reconnecting; the field then holds the new connection,
        // which is released through getBleConfig in the finally block.
        bluetoothAgent = null;
        try {
            //make a new connection, which will connect to peripheral
            bluetoothAgent = (AugustBluetoothAgent) getBleConfig.getConnectionAndWait(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
            LockInfo lockInfo = bluetoothAgent.getLockInfo();
            lockInfo.refreshAndWait(bluetoothAgent, lockType);

            String newFirmwareVersion = lockInfo.getArmFirmwareVersion();
            LOG.info("Firmware update complete. The ARM firmware has been upgraded from version {} to version {}", oldFirmwareVersion, newFirmwareVersion);
        } finally {
            ThreadUtil.cancel(refreshVersionAutoUpdater);
            AugustBluetoothManager.getInstance().releaseConnection(lockId, getBleConfig);
        }
    }

    /**
     * Programs the Bluetooth chip by setting a parameter that makes the lock disconnect. It blocks
     * other connections while waiting, then reconnects and requires the version to have changed.
     */
    private void programBluetoothFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);

        String oldFirmwareVersion = bluetoothAgent.getLockInfo().getBluetoothFirmwareVersion();

        LOG.info("Setting flag to program the TI firmware.  This will trigger a disconnect");
        // The old version is read before this call, because the lock disconnects right afterwards
        // to program itself.
        bluetoothAgent.sendSetParameterAndWait("OTA_TI_UPDATE_COUNTER", 1);

        Object prohibitHandle = null;
        try {
            LOG.info("Waiting {} ms for TI programming to finish. During this time, you cannot use Bluetooth", DURATION_PROGRAMMING_TI_MS);
            AugustBluetoothManager bleManager = AugustBluetoothManager.getInstance();
            // Connections are prohibited only for the wait. A null handle is logged and the wait
            // goes ahead without a prohibition, and endProhibition runs only for a non-null
            // handle.
            prohibitHandle = bleManager.prohibitConnections();
            bluetoothAgent = null;
            if(prohibitHandle == null) {
                LOG.warn("Failed to get a prohibit connections handle during TI firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }
            waitWithProgress(DURATION_PROGRAMMING_TI_MS);
        } finally {
            if( prohibitHandle != null ) {
                AugustBluetoothManager.getInstance().endProhibition(prohibitHandle);
            }
        }

        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);
        // At most two connection attempts are made. After a failure, a new BlockingGetConnection
        // is created only if an attempt remains. For example, two failures leave 0 attempts and
        // end the loop.
        int reconnectAttempts = 2;

        // Keep track when we're refreshing the version so that the UI can show a nice progress bar

        Progress.AutoUpdater refreshVersionAutoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(refreshVersionAutoUpdater);

        try {
            LOG.info("Reconnecting in order to check the Bluetooth firmware version after the firmware update");
            AugustBluetoothManager.BlockingGetConnection getBleConfig = new AugustBluetoothManager.BlockingGetConnection();
            bluetoothAgent = null;
            try {
                // The loop ends as soon as an agent is obtained, or when the attempts run out.
                do {
                    try {
                        //make a new connection, which will connect to peripheral
                        bluetoothAgent = (AugustBluetoothAgent) getBleConfig.getConnectionAndWait(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
                    } catch (BluetoothConnectionException e) {
                        --reconnectAttempts;
                        LOG.warn("Connection attempt failed after firmware update. This is particularly common after Bluetooth firmware updates. Num attempts remaining = {}", reconnectAttempts);
                        if (reconnectAttempts > 0) {
                            getBleConfig = new AugustBluetoothManager.BlockingGetConnection();
                        }
                    }
                }
                while (reconnectAttempts > 0 && bluetoothAgent == null);

                // We've reopened our bluetooth connection. Now we should refresh the lock info
                LockInfo lockInfo = bluetoothAgent.getLockInfo();
                // The version is read from lock info refreshed over the new connection, not from
                // the values cached before programming.
                lockInfo.refreshAndWait(bluetoothAgent, lockType);

                String newFirmwareVersion = lockInfo.getBluetoothFirmwareVersion();
                // Versions are compared ignoring case. An unchanged version throws, which run's
                // catch block turns into a failed update.
                if (!oldFirmwareVersion.equalsIgnoreCase(newFirmwareVersion)) {
                    LOG.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldFirmwareVersion, newFirmwareVersion);
                } else {
                    LOG.error("Firmware programming did not complete. The firmware version did not change {} to version {}", oldFirmwareVersion, newFirmwareVersion);
                    throw new IllegalStateException("old version equals new version, update didn't actually succeed");
                }
            } finally {
                AugustBluetoothManager.getInstance().releaseConnection(lockId, getBleConfig);
            }
        } finally {
            ThreadUtil.cancel(refreshVersionAutoUpdater);
        }
    }

    /**
     * Programs the ST chip with a command that expects no response. It blocks other connections
     * while waiting the fixed ST duration, then reconnects once and compares the ARM firmware
     * version before and after.
     */
    private void programStFirmware() throws BluetoothException, InterruptedException {
        progressCalculator.setProgress(Step.ProgrammingFirmware);

        String oldFirmwareVersion = bluetoothAgent.getLockInfo().getArmFirmwareVersion();

        // No reply is awaited, and the old agent is dropped right after, since the lock goes off
        // to program itself.
        bluetoothAgent.sendOtaProgramNoResponse();
        Object prohibitHandle = null;
        try {
            LOG.info("Waiting {} ms for ST programming to finish. During this time, you cannot use Bluetooth", DURATION_PROGRAMMING_TI_MS);
            AugustBluetoothManager bleManager = AugustBluetoothManager.getInstance();
            // This prohibition works like the one for the TI chip: it covers only the wait, and it
            // is ended in the finally block only when a handle was obtained.
            prohibitHandle = bleManager.prohibitConnections();
            bluetoothAgent = null;
            if(prohibitHandle == null) {
                LOG.warn("Failed to get a prohibit connections handle during ST firmware update. There's a chance that some other client could disrupt the firmware update by connecting to the lock");
            }
            LOG.info("Waiting {} ms for ST programming to complete", DURATION_PROGRAMMING_ST_MS);
            waitWithProgress(DURATION_PROGRAMMING_ST_MS);
        } finally {
            if( prohibitHandle != null ) {
                AugustBluetoothManager.getInstance().endProhibition(prohibitHandle);
            }
        }

        progressCalculator.setProgress(Step.RefreshingFirmwareVersion);


        Progress.AutoUpdater refreshVersionAutoUpdater = new Progress.AutoUpdater(progressCalculator, Step.RefreshingFirmwareVersion);
        ThreadUtil.runNowInBackground(refreshVersionAutoUpdater);
        AugustBluetoothManager.BlockingGetConnection getBleConfig = new AugustBluetoothManager.BlockingGetConnection();
        bluetoothAgent = null;
        try {
            //make a new connection, which will connect to peripheral
            bluetoothAgent = (AugustBluetoothAgent) getBleConfig.getConnectionAndWait(lockId, new AugustBluetoothManager.ConnectionOptions(AugustBluetoothManager.GetConnectionOptions.LOCK, lockType));
            LockInfo lockInfo = bluetoothAgent.getLockInfo();
            lockInfo.refreshAndWait(bluetoothAgent, lockType);

            String newFirmwareVersion = lockInfo.getArmFirmwareVersion();
            // An unchanged ARM version throws, so run records the update as failed.
            if (!oldFirmwareVersion.equalsIgnoreCase(newFirmwareVersion)) {
                LOG.info("Firmware update complete. The Bluetooth firmware has been upgraded from version {} to version {}", oldFirmwareVersion, newFirmwareVersion);
            } else {
                LOG.error("Firmware programming did not complete. The firmware version did not change {} to version {}", oldFirmwareVersion, newFirmwareVersion);
                throw new IllegalStateException("old version equals new version, update didn't actually succeed");
            }
        } finally {
            ThreadUtil.cancel(refreshVersionAutoUpdater);
            AugustBluetoothManager.getInstance().releaseConnection(lockId, getBleConfig);
        }
    }

    /**
     * Sleeps in 500 ms ticks and reports the elapsed fraction for whatever step is current. For
     * example, 10000 ms gives 20 ticks of 0.05 each. A duration of zero or less returns at once,
     * and an interrupt propagates as InterruptedException.
     */
    protected void waitWithProgress(long durationToWaitMs) throws InterruptedException {
        long durationWaitedMs = 0;
        while (durationWaitedMs < durationToWaitMs) {
            Thread.sleep(500);
            durationWaitedMs += 500;
            // The durations passed in this class are multiples of 500, so the final report is
            // exactly 1.0.
            progressCalculator.setProgress(progressCalculator.getCurStep(), durationWaitedMs / (float) durationToWaitMs);
        }
    }
}
