/*
 * Static Java binding to a native library: it loads the library once, hands out direct buffers of
 * two fixed sizes, and declares native functions that each take a ByteBuffer and return a status
 * byte. checkStatus turns such a byte into either a normal return on zero or a logged
 * BluetoothMessagingException. Nothing here keeps state beyond the logger and the loaded library.
 */
package com.bradalia.ble2.proto;

import com.bradalia.ble2.exceptions.BluetoothMessagingException;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps the native AugustLockComm library.
 */
public abstract class AugustLockProtocol {

  private static final Logger LOG = LoggerFactory.getLogger(AugustLockProtocol.class);

  static {
    // This runs at class initialization, so the first use of any member, even allocateSmallBuffer,
    // fails with UnsatisfiedLinkError if the library cannot be found on the library path.
    System.loadLibrary("augustLockComm");
  }

  /**
   * Direct allocation keeps the bytes outside the Java heap so native code can reach them by
   * address, which JNI direct-buffer access requires. The buffer has capacity 18, position 0 and
   * limit 18.
   */
  public static ByteBuffer allocateSmallBuffer() {
    return ByteBuffer.allocateDirect(18);
  }

  /**
   * Same as allocateSmallBuffer, but with 108 bytes of capacity.
   */
  public static ByteBuffer allocateLargeBuffer() {
    return ByteBuffer.allocateDirect(108);
  }

  /**
   * Maps statuses 1 to 4 to named messages, and any other value, including negative bytes, to its
   * decimal text: status 7 gives message "7", and a byte above 127 arrives negative, such as -123.
   * Each failure is logged before it is thrown.
   */
  public static void checkStatus(byte status) throws BluetoothMessagingException {
    switch (status) {
      // Zero is the only success value, and returning here skips logging.
      case 0:
        return;
      case 1:
        LOG.error("StatusInvalidParameter means that AugustLockComm JNI function failed");
        throw new BluetoothMessagingException("StatusInvalidParameter");
      case 2:
        LOG.error("StatusNotImplemented means that AugustLockComm JNI function failed");
        throw new BluetoothMessagingException("StatusNotImplemented");
      case 3:
        LOG.error("StatusMissingParameter means that AugustLockComm JNI function failed");
        throw new BluetoothMessagingException("StatusMissingParameter");
      case 4:
        LOG.error("StatusInvalidChecksum means that checksum is invalid");
        throw new BluetoothMessagingException("StatusInvalidChecksum");
      default:
        LOG.error("Status {} means that AugustLockComm JNI function failed", status);
        throw new BluetoothMessagingException(Integer.toString(status));
    }
  }

  /**
   * Each native below returns a byte that checkStatus can interpret and takes a ByteBuffer first;
   * pass direct buffers, such as those from the allocate methods.
   */
  public static native byte parseResponsePacket(ByteBuffer rxBuffer, ByteBuffer payload);

  public static native byte parseSecurityResponsePacket(ByteBuffer rxBuffer, ByteBuffer payload);

  public static native byte augLockInitOTAResetAssetStore(ByteBuffer rxBuffer, byte mode);

  /**
   * Java has no unsigned int, so a size or crc above Integer.MAX_VALUE has to be passed as the
   * negative int with the same bits.
   */
  public static native byte augLockInitOTACreateAsset(
      ByteBuffer rxBuffer, short assetType, short version, int size, int crc);

  /**
   * A Java byte holds -128 to 127, so any index past 127 has to be cast; for example, 200 becomes
   * (byte) -56.
   */
  public static native byte augLockOTAWriteSlice(ByteBuffer rxBuffer, byte sliceIndex, ByteBuffer data);

  public static native byte augLockInitOTAQueryStatus(ByteBuffer rxBuffer);

  public static native byte augLockInitOTASetAndModifyCurrent(
      ByteBuffer rxBuffer, byte mode, int lockId, ByteBuffer data);

  public static native byte augLockOTAProgram(ByteBuffer rxBuffer);

  public static native byte augLockExtModuleCommand(ByteBuffer rxBuffer, byte subcommand);

  public static native byte augLockCmdSetRTC(ByteBuffer rxBuffer, long seconds);

  /**
   * Suppresses the IDE inspection that flags cmd as always getting the same value at call sites.
   */
  @SuppressWarnings("SameParameterValue")
  public static native byte augLockCmdWiFiSetup(ByteBuffer rxBuffer, byte cmd, ByteBuffer iceInfo);

  public static native byte augLockGetUnityHostLockInfo(ByteBuffer rxBuffer);

  public static native byte augLockGetUnityKeyCode(ByteBuffer rxBuffer, int securityKeyIndex);

  public static native byte augLockWifiSetupParams(ByteBuffer rxBuffer, ByteBuffer ssid, ByteBuffer pass, byte useSsid, byte useEap, byte specifyBssid, byte confSec);

  public static native byte augLockGetUnityParameters(ByteBuffer rxBuffer, ByteBuffer data, byte size);

  public static native byte augLockSetUnityParameters(ByteBuffer rxBuffer, ByteBuffer data, ByteBuffer deviceName, byte size);

  public static native byte augLockCmdSetParameter(ByteBuffer rxBuffer, String id, int value);

  public static native byte augLockCmdGetStatus(ByteBuffer rxBuffer, String request);

  public static native byte augLockCmdGetParameter(ByteBuffer rxBuffer, String id);

  public static native byte augLockExtModuleSerial(ByteBuffer rxBuffer);

  public static native byte augLockCmdNop(ByteBuffer rxBuffer);

  public static native byte augLockCmdUnlockKey(ByteBuffer rxBuffer, ByteBuffer key);

  public static native byte augLockGetUnityLockFWVersions(ByteBuffer rxBuffer);

  public static native byte augLockFactoryReset(ByteBuffer rxBuffer, byte doReformat);

  public static native byte augLockCmdSetTimeZone(ByteBuffer rxBuffer, byte dstmode, byte dstFwType, byte standardZone, long gmtOffset, long dstOffset);

  public static native byte augLockCmdSetKeypadKey(ByteBuffer rxBuffer, ByteBuffer key);

  public static native byte augLockCmdSetKeypadSchedule(ByteBuffer rxBuffer, byte style, int scheduleStart, int scheduleEnd);

  public static native byte augLockCmdLock(ByteBuffer rxBuffer);

  public static native byte augLockCmdUnlock(ByteBuffer rxBuffer);

  public static native byte augLockCmdUnlatch(ByteBuffer rxBuffer);

  /**
   * Marked deprecated, so compiling a call to it emits a deprecation warning.
   */
  @Deprecated
  public static native byte augLockCmdGetLockEvent(ByteBuffer rxBuffer);

  public static native byte augLockCmdCalibrateMag(ByteBuffer rxBuffer, byte cmd, byte aa, byte bb, byte powerIncrease, byte powerInitial);

  public static native byte augLockCmdZWave(ByteBuffer rxBuffer, byte cmd);

  public static native byte augLockCmdGetLog(ByteBuffer rxBuffer);

  public static native byte augSetAccessScheduleSlotTwobytes(ByteBuffer rxBuffer, int i, byte slot, byte style, int scheduleStart, int scheduleEnd);

  public static native byte augLockCmdSetKeypadKeySlotTwobytes(ByteBuffer rxBuffer, ByteBuffer key, int id, byte slot);

  public static native byte augLockCmdClearKeypadKey(ByteBuffer rxBuffer, ByteBuffer key, int id);

  public static native byte augLockCmdClearAllKeypadKeys(ByteBuffer rxBuffer);

  public static native byte augLockCmdClearKeypadKeySlotTwoBytes(ByteBuffer rxBuffer, ByteBuffer key, int id, byte slot);

  public static native byte augLockCmdCommitKeypad(ByteBuffer rxBuffer, ByteBuffer key, int id);

  public static native byte augLockCmdCommitKeypadSlotTwobytes(ByteBuffer rxBuffer, ByteBuffer key, int id, byte slot);

  public static native byte augLockUnityHostFactoryReset(ByteBuffer rxBuffer);

  public static native byte augLockCmdSecurityInitializationCommandWithIndex(ByteBuffer rxBuffer, int idx, int pubkey63, byte divNum);

  public static native byte augLockCmdSecuritySendMobileKeyWithIndex(ByteBuffer rxBuffer, int idx, int pubkey63, byte divNum);

  public static native byte augLockCmdSecurityDeleteHandshakeKey(ByteBuffer rxBuffer, int pubkey63);

  /**
   * newSeed, like the other ByteBuffer arguments, should be a direct buffer so native code can
   * read it.
   */
  public static native byte augLockCmdSecurityCommitHandshakeKey(ByteBuffer rxBuffer, ByteBuffer newSeed, int pubkey63);

  public static native byte augLockCmdSecurityWriteUpperHandshakeKeyBytes(ByteBuffer rxBuffer, ByteBuffer seedUpper);

  public static native byte augLockCmdSecurityWriteLowerHandshakeKeyBytes(ByteBuffer rxBuffer, ByteBuffer seedLower);

  /**
   * Like augLockCmdSecurityTerminate below, this takes only the buffer and no key or index
   * arguments.
   */
  public static native byte augLockCmdSecurityTerminateBeforeAuthorized(ByteBuffer rxBuffer);

  public static native byte augLockCmdSecurityTerminate(ByteBuffer rxBuffer);
}
