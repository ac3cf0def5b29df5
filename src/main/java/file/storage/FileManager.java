package file.storage;

import android.content.Context;

import app.data.DatabaseManager;
import app.data.TransferPacket;
import app.telmerex.model.ProjectFileName;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;
import com.telmerex.mobile.sdk.common.SdkCheckedException;
import com.telmerex.mobile.sdk.format.FormatException;
import com.telmerex.mobile.sdk.crypto.CryptoCauseException;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.crypto.CryptoWrapperException;
import com.telmerex.mobile.sdk.db.DbException;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the record store and caches at most one file in each of two slots, primary and secondary.
 * The slots are plain fields with no synchronization.
 */
public final class FileManager {

  // when set, the secondary slot is always reloaded from the store
  private static boolean bypassSecondaryCache = true;

  // when set, the primary slot is always reloaded from the store
  private static boolean bypassPrimaryCache;

  private Context context;

  private DatabaseManager fileStore;

  private StorageFile primaryFile; // cached file of the primary slot

  private StorageFile secondaryFile; // cached file of the secondary slot

  public FileManager(Context aContext) {
    super();
    context = aContext;
    fileStore = new DatabaseManager(aContext);
  }

  /** reloads the cached files that match the given file name */
  private void invalidateCaches(ProjectFileName aFileName) throws CryptoException2 {
    // Only slots cached under this name are reloaded from the store, so this must run after the
    // store write. The reloaded slots get new objects, not the instance that was written.
    reloadPrimary(aFileName);
    reloadSecondary(aFileName);
  }

  /** reloads the secondary file if it is cached under the given file name */
  private void reloadSecondary(ProjectFileName aFileName) throws CryptoException2 {
    if (secondaryFile == null) {
      return;
    }
    if (!secondaryFile.getFileName().equals(aFileName)) {
      return;
    }
    loadSecondaryFile(aFileName, true);
  }

  /** reloads the primary file if it is cached under the given file name */
  private void reloadPrimary(ProjectFileName aFileName) throws CryptoException2 {
    if (primaryFile == null) {
      return;
    }
    if (!primaryFile.getFileName().equals(aFileName)) {
      return;
    }
    loadPrimaryFile(aFileName, true);
  }

  /** loads a new file object into the secondary slot and returns the file reference */
  public StorageFile loadSecondaryFile(ProjectFileName aFileName, boolean aForceReload)
      throws CryptoException2 {
    try {
      // A cached file is returned only when the bypass flag is off and no reload is forced. With
      // the default flags, the secondary slot is always read from the store.
      if (!bypassSecondaryCache && (aForceReload == false)) {
        if (secondaryFile != null && secondaryFile.getFileName().equals(aFileName)) {
          return secondaryFile; // Nothing to do!!
        }
      }
      TransferPacket packet = fileStore.loadRecord(aFileName);
      // A missing record is turned into a DbException, so it leaves as CryptoCauseException like
      // other store errors.
      if (packet == null) {
        throw new DbException("File not found");
      }
      // The packet's source id becomes lastModified, and its secondary name becomes the owner.
      secondaryFile = StorageFile.fromStorageBytes(packet.getSourceId(), packet.getData(), packet.getSecondary());
      return secondaryFile;
    } catch (DbException ex) {
      throw new CryptoCauseException(ex);
    }
  }

  /** creates a new file object from the JSON representation */
  public StorageFile createFromJson(JSONObject aJson, ProjectFileName aAppId)
      throws CryptoException2, JSONException {
    try {
      return StorageFile.fromJson(aJson, aAppId);
    } catch (FormatException ex) {
      throw new CryptoException2(ex);
    }
  }

  /** closes the file store */
  public void closeStore() throws CryptoException2 {
    try {
      fileStore.close();
    } catch (DbException ex) {
      throw new CryptoException2(ex);
    }
  }

  /** configures the file store with the given provider and clears the primary slot */
  public void initStore(ActivityDeliveryPassBinding provider) throws CryptoWrapperException {
    try {
      fileStore.configure(provider);
      // Only the primary slot is cleared. The secondary slot keeps its file.
      primaryFile = null;
    } catch (DbException ex) {
      throw new CryptoWrapperException("Error during File Object Manager init", ex);
    }
  }

  /** deletes a record from the store */
  public void removeFile(ProjectFileName aFileName) throws CryptoCauseException {
    try {
      fileStore.deleteRecord(aFileName);
    } catch (DbException e) {
      throw new CryptoCauseException(e);
    }
  }

  /** saves an existing/new file into the store */
  public void saveFile(StorageFile aFile) throws CryptoException2 {
    try {
      // The digest is computed before serializing, so the stored bytes carry the current
      // precondition.
      aFile.computePrecondition();
      byte[] dbBytes = StorageFile.toBytes(aFile);
      fileStore.updateRecord(aFile.getFileName(), aFile.getOwner(), dbBytes);
      invalidateCaches(aFile.getFileName());
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
  }

  /** updates the file's data at the given offset by calling writeData() and stores it */
  public void writeAtOffset(StorageFile aFile, int aOffset, byte[] aData) throws CryptoException2 {
    // writeData changes aFile in memory first. If storing fails, the object keeps the new data
    // while the store does not.
    aFile.writeData(aOffset, aData);
    try {
      fileStore.storeSession(aFile.getLastModified(), aFile.getFileName(), aFile.getOwner(), StorageFile.toBytes(aFile));
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
    invalidateCaches(aFile.getFileName());
  }

  /** updates the file's data at the given offset by calling writeData() and stores it */
  public void writeAtLongOffset(StorageFile aFile, long aOffset, byte[] aData)
      throws CryptoException2 {
    aFile.writeData(aOffset, aData);
    try {
      fileStore.storeRecord(aFile.getLastModified(), aFile.getFileName(), aFile.getOwner(), StorageFile.toBytes(aFile));
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
    invalidateCaches(aFile.getFileName());
  }

  /** false if aExpected is null, else whether aExpected equals the aValue byte array */
  public boolean matchesNonNull(byte[] aExpected, byte[] aValue) {
    // A null expectation never matches, even against a null value.
    if (aExpected == null) {
      return false;
    }
    return Arrays.equals(aExpected, aValue);
  }

  public byte[] readData(StorageFile aFile, int aOffset, int aLength) throws CryptoException2 {
    return aFile.readData(aOffset, aLength);
  }

  /** loads a new file object into the primary slot and returns the file reference */
  public StorageFile loadPrimaryFile(ProjectFileName aFileName, boolean aForceReload)
      throws CryptoException2 {
    try {
      // The primary bypass flag is false by default, so a cached file with the same name is reused
      // unless a reload is forced.
      if (!bypassPrimaryCache && (aForceReload == false)) {
        if (primaryFile != null && primaryFile.getFileName().equals(aFileName)) {
          return primaryFile; // Nothing to do!!
        }
      }
      TransferPacket packet = fileStore.loadRecord(aFileName);
      if (packet == null) {
        throw new DbException("File not found");
      }
      primaryFile = StorageFile.fromStorageBytes(packet.getSourceId(), packet.getData(), packet.getSecondary());
      return primaryFile;
    } catch (DbException ex) {
      throw new CryptoCauseException(ex);
    }
  }

  /** removes the records marked deleted from the file store */
  public void flushStore() throws CryptoCauseException {
    try {
      fileStore.unlock();
    } catch (DbException e) {
      throw new CryptoCauseException(e);
    }
  }

  /** resets primary and secondary caches of the file store */
  public void resetCaches() {
    clearSecondaryCache();
    clearPrimaryCache();
  }

  /** clears the secondary cache slot */
  public void clearSecondaryCache() {
    secondaryFile = null;
  }

  /** clears the primary cache slot */
  public void clearPrimaryCache() {
    primaryFile = null;
  }

  /** commits the file store */
  public void wipeStore() throws CryptoException2 {
    try {
      fileStore.commit();
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
  }

  /** locks the file store */
  public void releaseStore() {
    fileStore.lock();
  }

  /** unlocks the file store */
  public void commitStore() throws CryptoException2 {
    try {
      fileStore.unlock();
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
  }

  /** returns the list of records in the store */
  public ArrayList listFiles() throws CryptoException2 {
    try {
      return fileStore.listRecords();
    } catch (Exception e) {
      throw new CryptoException2(e);
    }
  }

  /** finishes the file store */
  public void clearStore() throws CryptoException2 {
    try {
      fileStore.finish();
    } catch (DbException e) {
      throw new CryptoException2(e);
    }
  }
}
