/*
 * Holds one stored file record: header fields, key hashes and keys, 16-byte-aligned data, and a
 * precondition. It converts the record between a fixed byte layout and a JSON form.
 * fromStorageBytes reads the layout at fixed offsets: the header ends at byte 154, then come the
 * data, the precondition and, for version 1 only, a CRC. fromJson builds a version 3 object and
 * checks the length of each field. Both set valid, which toBytes needs before it writes the same
 * layout back. writeData and readData work on aligned slices of data, and writeData replaces the
 * precondition with a digest of the data.
 */
package file.storage;

import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.format.FormatException;
import util.ByteEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage file holding meta information, key hashes, keys, data and precondition; it can be read
 * from storage bytes or JSON and serialized back to storage bytes.
 */
public class StorageFile {

  // length information
  private int dataLength;

  // storage meta information
  private int version = -1; // default is invalid!!

  /**
   * Parsed from byte 2 of the storage bytes; fromJson accepts JSON values up to 255 and keeps only
   * the low eight bits.
   */
  private byte fileType = -1; // initial file type is invalid

  private byte flags = 0;

  /**
   * The four attr fields are read from single bytes 4 to 7 and written back as single bytes, so
   * only their low eight bits round-trip.
   */
  private short attrA = 0;

  private short attrB = 0;

  private short attrC = 0;

  private short attrD = 0;

  /**
   * Must be set before setOwner is called, because setOwner compares the owner against it.
   */
  private ProjectFileName fileName = null;

  private ProjectFileName owner = null;

  /**
   * Logical size; it may be smaller than physicalSize, since fromJson only requires physicalSize
   * to be at least this value.
   */
  private long fileSize = 0;

  // key hashes, key deriving information and keys
  private byte[] k2AroHash = new byte[16];

  private byte[] k2ArwHash = new byte[16];

  private byte[] k2AwoHash = new byte[16];

  private byte[] k2eHash = new byte[16];

  private byte[] keyDeriveInfo = new byte[4];

  private byte[] keyRo = new byte[16];

  private byte[] keyRw = new byte[16];

  private byte[] keyWo = new byte[16];

  /**
   * Number of precondition bytes that follow the data in the storage layout.
   */
  private int preconditionLength = 0;

  /**
   * Length of the data array in bytes; fromJson requires it to be a multiple of 16.
   */
  private long physicalSize = 0;

  // data
  private byte[] data = new byte[0];

  // precondition on storage file
  private byte[] precondition = new byte[0];

  // control flags
  private boolean dirty = false;

  /**
   * Set only after a full parse or JSON build succeeds; toBytes refuses to serialize while it is
   * false.
   */
  private boolean valid = false;

  private boolean smallFile = false; // file size up to 65535 bytes

  /**
   * Cleared only when JSON has no precondition; computePrecondition sets it.
   */
  private boolean preconditionSet = false;

  private boolean ready = false;

  /**
   * Derived by setOwner; true when no owner is given or the owner equals fileName.
   */
  private boolean ownerMatches = false;
    /**
     * Bit 0 is set from BLE hardware and bit 1 from HCE hardware in fromJson; stored as two bytes
     * at offset 28.
     */
    private int accessFlags = 0;
    /**
     * Taken from the caller in fromStorageBytes; fromJson leaves it at 0.
     */
    private long lastModified = 0;

    /**
     * Private, so instances come only from fromStorageBytes or fromJson.
     */
    private StorageFile() {
    super();
  }

  /** creates a new file object from storage bytes */
    public static StorageFile fromStorageBytes(
            long aLastModified, byte[] aStorageBytes, ProjectFileName aOwner)
            throws CryptoException2 {
    if (aStorageBytes == null) {
      throw new CryptoException2("File data is null");
    }
    StorageFile tmpVar = null;
    int lVersion;
    byte lFileType;
    tmpVar = new StorageFile();
    try {
      // Reads the first two bytes as a big-endian value; for example, a header of 0x00 0x03 gives
      // version 3.
      lVersion = StorageFile.readVersion(aStorageBytes);
      lFileType = aStorageBytes[2];
        // The CRC is checked before the version range check. For version 1, the last four bytes of
        // the array are the CRC and are not part of the precondition.
        if (lVersion == 0x01) StorageFile.verifyCrc(aStorageBytes); // only version 1 carries a CRC
      // Any CryptoException2 thrown here is caught below and wrapped again in a new
      // CryptoException2.
      if (lVersion != 1 && lVersion != 2 && lVersion != 3) {
        throw new CryptoException2("Unknown Storage version " + lVersion);
      }
        tmpVar.lastModified = aLastModified;
      tmpVar.version = lVersion;
      tmpVar.fileType = lFileType;
      tmpVar.flags = aStorageBytes[3];
      tmpVar.attrA = aStorageBytes[4];
      tmpVar.attrB = aStorageBytes[5];
      tmpVar.attrC = aStorageBytes[6];
      tmpVar.attrD = aStorageBytes[7];
      // The file name takes 16 bytes at offsets 8 to 23, followed by a 4-byte file size at 24 to
      // 27.
      byte[] name = Arrays.copyOfRange(aStorageBytes, 8, 24);
      tmpVar.fileName = new ProjectFileName(name);
      tmpVar.fileSize = ByteEncoder.bytesToLong(Arrays.copyOfRange(aStorageBytes, 24, 28));
      tmpVar.accessFlags = ByteEncoder.shortBytesToInt(Arrays.copyOfRange(aStorageBytes, 28, 30));
      // Four 16-byte key hashes fill offsets 30 to 93, the 4-byte derivation info fills 94 to 97,
      // and the three 16-byte keys fill 98 to 145.
      tmpVar.k2AroHash = Arrays.copyOfRange(aStorageBytes, 30, 46);
      tmpVar.k2ArwHash = Arrays.copyOfRange(aStorageBytes, 46, 62);
      tmpVar.k2AwoHash = Arrays.copyOfRange(aStorageBytes, 62, 78);
      tmpVar.k2eHash = Arrays.copyOfRange(aStorageBytes, 78, 94);
      tmpVar.keyDeriveInfo = Arrays.copyOfRange(aStorageBytes, 94, 98);
      tmpVar.keyRo = Arrays.copyOfRange(aStorageBytes, 98, 114);
      tmpVar.keyRw = Arrays.copyOfRange(aStorageBytes, 114, 130);
      tmpVar.keyWo = Arrays.copyOfRange(aStorageBytes, 130, 146);
      tmpVar.preconditionLength =
          ByteEncoder.bytesToInt(Arrays.copyOfRange(aStorageBytes, 146, 150));
      tmpVar.physicalSize = ByteEncoder.bytesToLong(Arrays.copyOfRange(aStorageBytes, 150, 154));
      // fileName was assigned above, so the owner comparison in setOwner sees the parsed name.
      tmpVar.setOwner(aOwner);
      // the data length is capped at Integer.MAX_VALUE
      if (tmpVar.physicalSize > 2147483647L) {
        // Java arrays are indexed by int, so the slice length must fit in an int.
        tmpVar.dataLength = Integer.MAX_VALUE;
      } else {
        tmpVar.dataLength = (int) tmpVar.physicalSize;
      }
      // now copy data!
      int dataStart = 154;
      // For example, with physicalSize 32 and preconditionLength 32, the data spans 154 to 185 and
      // the precondition spans 186 to 217.
      int preConStart = dataStart + tmpVar.dataLength;
      tmpVar.data = Arrays.copyOfRange(aStorageBytes, dataStart, preConStart);
      tmpVar.precondition =
          Arrays.copyOfRange(aStorageBytes, preConStart, preConStart + tmpVar.preconditionLength);
      // The small-file flag is derived from the logical size, not the physical size.
      tmpVar.smallFile = (tmpVar.fileSize <= 65535L);
      tmpVar.valid = true;
    } catch (Exception e) {
      throw new CryptoException2(e);
    }
    return tmpVar;
  }

  /** creates a file from the (plain) json encoding */
    protected static StorageFile fromJson(JSONObject aFileJson, ProjectFileName aAppId)
            throws FormatException, CryptoException2, JSONException {
    StorageFile storageFile = null;
    byte[] hash;
    RfInterfaces accessRights;
    storageFile = new StorageFile();
    // Version 3 means toBytes appends no CRC for objects built from JSON.
    storageFile.version = 3;
    storageFile.fileName = ProjectFileName.fromJson(aFileJson.getJSONObject("fileName"));
    storageFile.setOwner(aAppId);
      storageFile.fileSize = aFileJson.getLong("fileSize");
      // Rejects sizes above the largest unsigned 32-bit value.
      if (storageFile.fileSize > 4294967295L)
          throw new CryptoException2("File size too large.");
      int tmpType = aFileJson.getInt("fileType");
      if (tmpType > 255)
          throw new CryptoException2("File type too large.");
      // A type of 200 passes the check and is stored as the signed byte -56.
      storageFile.fileType = (byte) (tmpType & 0xFF);
    accessRights = RfInterfaces.fromJson(aFileJson.getJSONObject("rfInterfaces"));
    storageFile.accessFlags = 0;
      if (accessRights.isBleHardware())
          storageFile.accessFlags |= 1;
      if (accessRights.isHceHardware())
          storageFile.accessFlags |= (1 << 1);
    // Each key field must decode to exactly 16 bytes (4 for keyDeriveInfo); a null decode or a
    // wrong length stops the build with a field-specific message.
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyK2ROHash"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key Hash K2ARO not valid");
    }
    storageFile.k2AroHash = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyK2RWHash"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key Hash K2ARW not valid");
    }
    storageFile.k2ArwHash = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyK2WOHash"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key Hash K2AWO not valid");
    }
    storageFile.k2AwoHash = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyK2EHash"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key Hash K2E not valid");
    }
    storageFile.k2eHash = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyDeriveInfo"));
    if (hash == null || hash.length != 4) {
      throw new CryptoException2("KDF not valid");
    }
    storageFile.keyDeriveInfo = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyRO"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key RO not valid");
    }
    storageFile.keyRo = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyRW"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key RW not valid");
    }
    storageFile.keyRw = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("keyWO"));
    if (hash == null || hash.length != 16) {
      throw new CryptoException2("Key WO not valid");
    }
    storageFile.keyWo = hash;
    hash = ByteEncoder.stringToBytes(aFileJson.getString("data"));
    if (hash == null) {
      throw new CryptoException2("data not valid");
    }
    storageFile.data = hash;
    // The physical size comes from the decoded data itself. For example, a fileSize of 20 needs
    // data of at least 32 bytes: 16 is too small, and 20 is not aligned.
    storageFile.physicalSize = storageFile.data.length;
    if (storageFile.physicalSize % 16L != 0) {
      throw new CryptoException2("The physical date size not page aligned.");
    }
    if (storageFile.physicalSize < storageFile.fileSize) {
      throw new CryptoException2("The physical data size is smaller than the file size.");
    }
    // When no precondition is given, an empty array is stored and preconditionLength becomes 0.
    if (aFileJson.has("precondition")) { // this is not mandantory!!
      storageFile.preconditionSet = true;
      hash = ByteEncoder.stringToBytes(aFileJson.getString("precondition"));
      if (hash == null) {
        throw new CryptoException2("Precondition is found but not valid");
      }
      storageFile.precondition = hash;
    } else {
      storageFile.preconditionSet = false;
      storageFile.precondition = new byte[0];
    }
    storageFile.preconditionLength = storageFile.precondition.length;
    storageFile.smallFile = (storageFile.fileSize <= 65535L);
    storageFile.valid = true;
    return storageFile;
  }

  /** verifies the CRC in the last four bytes against the CRC of the preceding bytes */
  private static boolean verifyCrc(byte[] aData) throws CryptoException2 {
    int dataCrc;
    // Covers every byte except the trailing four, matching how toBytes builds the version 1 CRC
    // over everything written before it.
    dataCrc = ByteEncoder.computeCrc(Arrays.copyOfRange(aData, 0, aData.length - 4));
    if (dataCrc
        != ByteEncoder.bytesToInt(Arrays.copyOfRange(aData, aData.length - 4, aData.length))) {
      throw new CryptoException2("wrong crc value " + dataCrc);
    }
    return true;
  }

  /** serializes the given storage file to storage bytes */
  public static byte[] toBytes(StorageFile aFile) throws CryptoException2 {
    ByteArrayOutputStream ret;
    // Rejects objects whose construction never completed.
    if (!aFile.valid) {
      throw new CryptoException2("Object not valid");
    }
    ret = new ByteArrayOutputStream();
    try {
      ret.write(ByteEncoder.intToShortBytes(aFile.version));
      ret.write(aFile.fileType);
      ret.write(aFile.flags);
      // ByteArrayOutputStream.write(int) writes only the low eight bits, giving the single byte
      // per attr that fromStorageBytes reads.
      ret.write(aFile.attrA);
      ret.write(aFile.attrB);
      ret.write(aFile.attrC);
      ret.write(aFile.attrD);
      ret.write(aFile.fileName.toBytes());
      ret.write(ByteEncoder.longToBytes(aFile.fileSize));
      ret.write(ByteEncoder.intToShortBytes(aFile.accessFlags));
      ret.write(aFile.k2AroHash);
      ret.write(aFile.k2ArwHash);
      ret.write(aFile.k2AwoHash);
      ret.write(aFile.k2eHash);
      ret.write(aFile.keyDeriveInfo);
      ret.write(aFile.keyRo);
      ret.write(aFile.keyRw);
      ret.write(aFile.keyWo);
      ret.write(ByteEncoder.intToBytes(aFile.preconditionLength));
      ret.write(ByteEncoder.longToBytes(aFile.physicalSize));
      ret.write(aFile.data);
      ret.write(aFile.precondition);
      // The CRC covers every byte written so far, so it must stay the last field written.
      if (aFile.version == 1) {
        ret.write(ByteEncoder.intToBytes(ByteEncoder.computeCrc(ret.toByteArray())));
      }
    } catch (Exception e) {
      throw new CryptoException2(e);
    }
    return ret.toByteArray();
  }

  /** returns the version from the given byte array */
  private static int readVersion(byte[] aData) throws CryptoException2 {
    int byte0;
    int byte1;
    try {
      byte[] header = Arrays.copyOfRange(aData, 0, 2);
      byte0 = header[0];
      // Only the high byte is masked to unsigned before the shift.
      byte0 = (byte0 & 0xFF) << 8;
      byte1 = header[1];
    } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
      throw new CryptoException2(e);
    }
    return byte0 + byte1;
  }

  /** returns true when no owner is set or the owner equals the file name */
  public final boolean isOwnerMatching() {
    return ownerMatches;
  }

  /** recomputes the precondition from the data */
  public final void computePrecondition() throws CryptoException2 {
    try {
      // The precondition is a digest of the current data, so any data change must be followed by
      // this call to keep the stored precondition consistent.
      precondition = ByteEncoder.computeDigest(data);
      preconditionLength = precondition.length;
      preconditionSet = true;
    } catch (Exception e) {
      throw new CryptoException2(e);
    }
  }

  /** returns the physical data size */
  public final long getPhysicalSize() {
    return physicalSize;
  }

  /** updates data starting at the given page aligned offset within the 16 byte boundaries */
  public void writeData(long aOffset, byte[] aData) throws CryptoException2 {
    // The long offset is narrowed to int before the range and alignment checks.
    int iOffset = (int) aOffset;
    if (aData == null) {
      throw new CryptoException2("Data is null..no valid object");
    }
    if (iOffset < 0) {
      throw new CryptoException2("offset out of range");
    }
    if (iOffset % 16 != 0) {
      throw new CryptoException2("offset not page aligned");
    }
    if (aData.length % 16 != 0) {
      throw new CryptoException2("data is not page aligend");
    }
    // Writing bytes identical to the current slice returns early, so the dirty flag and the
    // precondition stay unchanged.
    if (Arrays.equals(
        aData, Arrays.copyOfRange(data, iOffset, iOffset + aData.length))) {
      return; // Nothing to do!!
    }
    markDirty();
    System.arraycopy(aData, 0, data, iOffset, aData.length);
    // The precondition is recomputed after the copy, so it reflects the new data.
    computePrecondition();
  }

  /** sets owner and updates ownerMatches flag */
  public final void setOwner(ProjectFileName aOwner) {
    this.owner = aOwner;
    // Starts as matching, so a null owner counts as a match.
    ownerMatches = true;
    if (aOwner == null) {
      return;
    }
    if (!aOwner.equals(fileName)) {
      ownerMatches = false;
    }
  }

  @Override
  public boolean equals(Object aObj) {
    if (this == aObj) {
      return true;
    }
    if (aObj == null || getClass() != aObj.getClass()) {
      return false;
    }
    StorageFile otherFile = (StorageFile) aObj;
    // Equality depends only on the file name, consistent with hashCode.
    if (getFileName().equals(otherFile.getFileName()) == true) {
      return true;
    }
    return false;
  }

  /** returns a copy of len bytes of the data starting at the given offset */
  public byte[] readData(long aOffset, long aLength) throws CryptoException2 {
    byte[] result;
    byte[] lData;
    int lOffset;
    int len;
    lData = data;
    if (lData == null) {
      throw new CryptoException2("Data is null..no valid object");
    }
    // The offset and length are narrowed to int, and then each must be non-negative and a multiple
    // of 16.
    lOffset = (int) aOffset;
    len = (int) aLength;
    if (lOffset < 0) {
      throw new CryptoException2("offset out of range");
    }
    if (len < 0) {
      throw new CryptoException2("length out of range");
    }
    if (lOffset % 16 != 0) {
      throw new CryptoException2("offset not page aligned");
    }
    if (len % 16 != 0) {
      throw new CryptoException2("Length not page aligned");
    }
    // Compares only the requested length against the physical size, not the offset plus the
    // length.
    if (len > physicalSize) {
      throw new CryptoException2(
          "expected length (" + len + ") > file length (" + physicalSize + ")");
    }
    result = new byte[len];
    // Returns a new array, so callers cannot change the stored data through it.
    System.arraycopy(lData, lOffset, result, 0, len);
    return result;
  }

  @Override
  public int hashCode() {
    // A null file name hashes to 0.
    return fileName == null ? 0 : fileName.hashCode();
  }

  /** flags the data in this object as dirty */
  private synchronized void markDirty() {
    // dirty is set here and never cleared in this class.
    dirty = true;
  }

  /** returns the last modified value of the file object */
  public final long getLastModified() {
    return lastModified;
  }

  /** file size accessor */
  public final long getFileSize() {
    return fileSize;
  }

  /** file type accessor */
  public final byte getFileType() {
    return fileType;
  }

  /** file name accessor */
  public final ProjectFileName getFileName() {
    return fileName;
  }

  /** access rights accessor */
  public final RfInterfaces getAccessRights() {
    // The first three flags all come from bit 0, and the fourth comes from bit 1.
    return new RfInterfaces(
        (accessFlags & 1) == 1,
        (accessFlags & 0x1) == 1,
        (accessFlags & 0x1) == 1,
        (accessFlags & 0x2) == 2);
  }

  /** K2E hash accessor */
  public final byte[] getK2eHash() {
    // Key and hash accessors return clones, so callers cannot modify the stored arrays.
    return k2eHash.clone();
  }

  /** K2ARO hash accessor */
  public final byte[] getK2AroHash() {
    return k2AroHash.clone();
  }

  /** K2ARW hash accessor */
  public final byte[] getK2ArwHash() {
    return k2ArwHash.clone();
  }

  /** K2AWO hash accessor */
  public final byte[] getK2AwoHash() {
    return k2AwoHash.clone();
  }

  /** KDF accessor */
  public final byte[] getKeyDeriveInfo() {
    return keyDeriveInfo.clone();
  }

  /** owner accessor */
  public final ProjectFileName getOwner() {
    // Returns the stored reference, not a copy.
    return owner;
  }

  /** precondition accessor, returns a copy */
  public final byte[] getPrecondition() {
    return precondition.clone();
  }

  /** key read-only accessor */
  public final byte[] getKeyRo() {
    return keyRo.clone();
  }

  /** key read-write accessor */
  public final byte[] getKeyRw() {
    return keyRw.clone();
  }

  /** key write-only accessor */
  public final byte[] getKeyWo() {
    return keyWo.clone();
  }

  /** precondition set flag accessor */
  public final boolean isPreconditionSet() {
    return preconditionSet;
  }

  /** small file flag accessor */
  public final boolean isSmallFile() {
    return smallFile;
  }
}
