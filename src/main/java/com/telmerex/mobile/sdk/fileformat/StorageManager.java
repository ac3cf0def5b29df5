/*
 * Keeps plugin configuration values and file records in SQLite-backed record stores, and leaves
 * table codes, database codes, record layout and one protection step to a StorageBackend chosen by
 * initialize. initialize must run before any other method except the constructor, because it
 * creates the four stores and the backend and binds each store to its database. setListener must
 * follow before any encrypted read or write, because protectData and unprotectData call the
 * listener. Config values go through configStore. File writes go through filesCache, or
 * configCache in insertRecord, while findFile and listFiles read through filesStore. Most public
 * methods wrap any failure in StorageException; clearCaches and clearFileCache swallow errors, and
 * migrateLegacyFiles reports them as false.
 */
package com.telmerex.mobile.sdk.fileformat;

import android.content.Context;

import com.telmerex.mobile.sdk.db.DbException;
import crypto.Cipher2;
import app.data.SimplePacket;
import app.data.TransferPacket;
import java.util.List;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import storage2.DatabaseHelper;
import storage2.RecordStore;
import storage2.SqliteRecordStore;
import storage2.SqliteStorage;
import util.ByteEncoder;

public class StorageManager {
    /**
     * Chosen by initialize, FileFormatV23 in legacy mode and FileFormatV24 otherwise, and null
     * until then; it supplies every table code, database code and config record layout.
     */
    private StorageBackend backend;
    /**
     * Alias of filesCache set by initialize, so calls through it reach the primary handle of the
     * files database.
     */
    private RecordStore activeStore;
    /**
     * Bound to the config database; config reads and writes, config transactions and the migration
     * all run on it.
     */
    private RecordStore configStore = null;
    /**
     * Bound to the read-only handle of the files database; findFile and listFiles read through it.
     */
    private RecordStore filesStore = null;
    /**
     * Bound to the secondary handle of the files database; insertRecord writes file records
     * through it.
     */
    private RecordStore configCache = null;
    /**
     * Bound to the primary handle of the files database; file writes, deletion marks and the files
     * transaction go through it.
     */
    private RecordStore filesCache = null;

    /**
     * initialize hands configStore filesLock, while the other three stores share configLock.
     */
    private Object configLock;
    private Object filesLock;
    /**
     * Set by initialize; readRecordData uses it to decide whether to find a config record by path
     * string or by integer index.
     */
    private boolean legacyMode;
    /**
     * Opened by openDatabases. All three files helpers are created with the DB_PLUGIN_FILES code.
     */
    private DatabaseHelper filesDbPrimary;
    private DatabaseHelper filesDbSecondary;
    private DatabaseHelper filesDbReadOnly;
    private DatabaseHelper configDb;

    private Context context;
    /**
     * Starts true. When set, file records and the values handled by getConfigInt,
     * writeConfigIntValue, readConfigString and writeConfigString pass through protectData and
     * unprotectData.
     */
    private boolean encryptionEnabled = true;
    /**
     * Supplied by setListener. If it is still null, any encrypted access fails with a
     * NullPointerException wrapped in StorageException.
     */
    private Cipher2 listener;

    /**
     * Stores only the context and the two lock objects; the stores, backend and databases stay
     * null until initialize runs.
     */
    public StorageManager(Context context) {
        this.context = context;
        this.configLock = new Object();
        this.filesLock = new Object();
    }

    /**
     * Drops the config table from configStore and the files table from activeStore. Each step has
     * its own try, so a failure in the first still lets the second run, and all errors are
     * swallowed.
     */
    public void clearCaches() {
        try {
            String configTable = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_CONFIG);
            this.configStore.dropTable(configTable);
        } catch (Exception ignored) {
        }
        try {
            String filesTable = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            this.activeStore.dropTable(filesTable);
        } catch (Exception ignored) {
        }
    }

    public byte[] readConfigRaw(FormatField parameterName) throws StorageException {
        try {
            return readRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Encodes the int with ByteEncoder and saves it unencrypted. Read it back with readConfigInt,
     * not getConfigInt, because getConfigInt decrypts when encryption is on.
     */
    public void writeConfigInt(FormatField parameterName, int value) throws StorageException {
        try {
            byte[] parameterValue = intToBytes(value);
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, parameterValue);
            storeRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Saves raw bytes as an unencrypted config record; writeConfig and putConfig follow the same
     * steps.
     */
    public void storeConfig(FormatField parameterName, byte[] value) throws StorageException {
        try {
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, value);
            storeRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Counterpart of writeConfigInt: it reads the record without decryption and decodes it with
     * ByteEncoder.
     */
    public int readConfigInt(FormatField parameterName) throws StorageException {
        try {
            return bytesToInt(readRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, false));
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * The config table is looked up in configStore, and any other table in activeStore, which is
     * the primary files handle.
     */
    public boolean hasTable(StorageBackend.TableName tableName) throws StorageException {
        try {
            String nameString = backend.getTableCode(tableName);
            if (tableName == StorageBackend.TableName.TABLE_PLUGIN_CONFIG) {
                return this.configStore.hasTable(nameString);
            } else {
                return this.activeStore.hasTable(nameString);
            }
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }


    /**
     * Takes the same path as readConfigRaw and returns the stored bytes without decryption.
     */
    public byte[] readConfigBytes(FormatField parameterName) throws StorageException {
        try {
            return readRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Calls deleteAllRecords on the files table through activeStore, not dropTable as clearCaches
     * does. Errors are swallowed, so the caller gets no sign of a failure.
     */
    public void clearFileCache() {
        try {
            String fileTable = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            this.activeStore.deleteAllRecords(fileTable);
        } catch (Exception ignored) {

        }
    }

    /**
     * Decrypts when encryptionEnabled is set and uses the backend's getConfigLength for the field
     * as the order number. writeConfigIntValue derives the number the same way, so the two form a
     * pair. migrateLegacyFiles reads the data version through this method.
     */
    public int getConfigInt(FormatField parameterName) throws StorageException {
        try {
            int forceOffset = backend.getConfigLength(parameterName);
            return bytesToInt(readRecordData(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, this.encryptionEnabled, forceOffset));
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Encrypted counterpart of writeConfigInt: the record is protected with getConfigLength as its
     * order number before it is saved.
     */
    public void writeConfigIntValue(FormatField parameterName, int value) throws StorageException {
        try {
            int forceOffset = backend.getConfigLength(parameterName);
            byte[] parameterValue = intToBytes(value);
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, parameterValue);
            storeRecordInDb(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, this.encryptionEnabled, forceOffset);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Binds configStore to the config database, and binds configCache, filesCache and filesStore
     * to the secondary, primary and read-only handles of the files database. The stores must
     * already exist, which is why initialize creates them first; a null store throws and the error
     * is wrapped.
     */
    private void openDatabases() throws StorageException {
        try {
            String configDbName = backend.getDbCode(StorageBackend.DbName.DB_PLUGIN_CONFIG);
            this.configDb = DatabaseHelper.getTertiaryInstance(this.context, configDbName, 1);
            String filesDbSecID = backend.getDbCode(StorageBackend.DbName.DB_PLUGIN_FILES);
            this.filesDbSecondary = DatabaseHelper.getSecondaryInstance(this.context, filesDbSecID, 1);
            String filesDbSecIDP = backend.getDbCode(StorageBackend.DbName.DB_PLUGIN_FILES);
            this.filesDbPrimary = DatabaseHelper.getPrimaryInstance(this.context, filesDbSecIDP, 1);
            String filesDbSecIDR = backend.getDbCode(StorageBackend.DbName.DB_PLUGIN_FILES);
            this.filesDbReadOnly = DatabaseHelper.getReadOnlyInstance(this.context, filesDbSecIDR, 1);
            this.configStore.setDatabase(this.configDb.getTertiaryDatabase());
            this.configCache.setDatabase(this.filesDbSecondary.getSecondaryDatabase());
            this.filesCache.setDatabase(this.filesDbPrimary.getPrimaryDatabase());
            this.filesStore.setDatabase(this.filesDbReadOnly.getReadOnlyDatabase());
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Calls createIndex on activeStore with the table code and the given key and value, even when
     * the config table is named.
     */
    public void updateTableEntry(StorageBackend.TableName tableName, String key, String value) throws StorageException {
        try {
            String nameString = backend.getTableCode(tableName);
            activeStore.createIndex(nameString, key, value);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Works like getConfigInt, but uses getConfigOffset as the order number and decodes the bytes
     * as UTF-8; it pairs with writeConfigString.
     */
    public String readConfigString(FormatField parameterName) throws StorageException {
        try {
            int forceOffset = backend.getConfigOffset(parameterName);
            return bytesToUtf8(readRecordData(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, this.encryptionEnabled, forceOffset));
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Encodes the string as UTF-8 and protects it with the same getConfigOffset number; a null
     * value fails inside toUtf8Bytes.
     */
    public void writeConfigString(FormatField parameterName, String value) throws StorageException {
        try {
            int forceOffset = backend.getConfigOffset(parameterName);
            byte[] parameterValue = toUtf8Bytes(value);
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, parameterValue);
            storeRecordInDb(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, this.encryptionEnabled, forceOffset);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Commits the configStore transaction opened by syncConfig, as migrateLegacyFiles does when a
     * migration succeeds.
     */
    public void clearConfigStore() throws StorageException {
        try {
            this.configStore.commitTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Calls endTransaction on configStore, the step migrateLegacyFiles takes when a migration
     * fails.
     */
    public void closeConfigStore() throws StorageException {
        try {
            this.configStore.endTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Turns on auto-vacuum for the store that holds the table: configStore for the config table,
     * activeStore for any other.
     */
    public void clearTable(StorageBackend.TableName tableName) throws StorageException {
        try {
            if (tableName == StorageBackend.TableName.TABLE_PLUGIN_CONFIG) {
                this.configStore.enableAutoVacuum();
            } else {
                this.activeStore.enableAutoVacuum();
            }
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Begins a transaction on configStore. Follow it with clearConfigStore to commit, or with
     * closeConfigStore on failure.
     */
    public void syncConfig() throws StorageException {
        try {
            this.configStore.beginTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Commits the filesCache transaction that deleteAll opened.
     */
    public void clearFileStore() throws StorageException {
        try {
            this.filesCache.commitTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Builds a files-table record through the backend, protects it with order number 11 when
     * encryption is on, and writes it with putRecord. findFile reverses the protection with the
     * same number.
     */
    public void replaceFileRecord(ProjectFileName fileName, ProjectFileName parent, byte[] data) throws StorageException {
        try {
            String tableName = this.backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            TransferPacket fileContent = this.backend.createRecord(fileName, parent, data);
            if (this.encryptionEnabled) {
                protectData(fileContent, 11);
            }
            this.filesCache.putRecord(tableName, fileContent);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Same steps as replaceFileRecord, except the backend places the record at fileNr and
     * updateRecord stores it.
     */
    public void addFileRecord(long fileNr, ProjectFileName fileName, ProjectFileName parent, byte[] data) throws StorageException {
       try {
           String tableName = this.backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
           TransferPacket fileContent = this.backend.createRecordAt(fileNr, fileName, parent, data);
           if (this.encryptionEnabled) {
               protectData(fileContent, 11);
           }
           this.filesCache.updateRecord(tableName, fileContent);
       } catch (Exception e) {
           throw new StorageException(e);
       }
    }

    public void writeConfig(FormatField parameterName, byte[] value) throws StorageException {
        try {
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, value);
            storeRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Creates the named table in configStore, whichever table is named, including the files table.
     */
    public void resetTable(StorageBackend.TableName tableName) throws StorageException {
        try {
            String nameString = backend.getTableCode(tableName);
            this.configStore.createTable(nameString);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Only marks the record as deleted in filesCache; flushFiles later removes the marked records.
     */
    public void deleteFile(ProjectFileName fileName) throws StorageException {
        try {
            String tableName = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            filesCache.markRecordDeleted(tableName, fileName);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Returns the backend's config code for the field without touching any store.
     */
    public String describeConfig(FormatField parameterName) throws StorageException {
        try {
            return backend.getConfigCode(parameterName);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Calls endTransaction on filesCache, closing the transaction that deleteAll opened.
     */
    public void closeFileStore() throws StorageException {
        try {
            this.filesCache.endTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Calls createMarkedTable on activeStore with the table's code, for the config table and the
     * files table alike.
     */
    public void dropTable(StorageBackend.TableName tableName) throws StorageException {
        try {
            String nameString = backend.getTableCode(tableName);
            this.activeStore.createMarkedTable(nameString);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Only begins a transaction on filesCache; no records are deleted here. Commit it with
     * clearFileStore or end it with closeFileStore.
     */
    public void deleteAll() throws StorageException {
        try {
            this.filesCache.beginTransaction();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * legacyMode picks both the store class and the backend: SqliteRecordStore with FileFormatV23,
     * or SqliteStorage with FileFormatV24. Calling this again replaces every store and the
     * backend.
     */
    public void initialize(boolean legacyMode) throws StorageException {
        try {
            this.legacyMode = legacyMode;
            if (legacyMode) {
                this.configStore = new SqliteRecordStore(this.filesLock);
                this.configCache = new SqliteRecordStore(this.configLock);
                this.filesCache = new SqliteRecordStore(this.configLock);
                this.filesStore = new SqliteRecordStore(this.configLock);
                this.backend = new FileFormatV23();
            } else {
                this.configStore = new SqliteStorage(this.filesLock);
                this.configCache = new SqliteStorage(this.configLock);
                this.filesCache = new SqliteStorage(this.configLock);
                this.filesStore = new SqliteStorage(this.configLock);
                this.backend = new FileFormatV24();
            }
            // activeStore and filesCache now point at the same object, so calls through either
            // reach the same store.
            this.activeStore = this.filesCache;
            openDatabases();
            // Busy timeouts are turned off on the three files-side stores only after their
            // databases are bound; configStore is left as it is.
            this.filesCache.disableBusyTimeout();
            this.configCache.disableBusyTimeout();
            this.filesStore.disableBusyTimeout();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Returns true when the data version is not 1 or when the version-1 migration commits. It
     * returns false on any failure, including a failed read of the version. Table and database
     * codes come from FileFormatV23 whatever mode initialize chose, because the local backend
     * hides the field.
     */
    public boolean migrateLegacyFiles() {
        FileFormatV23 backend = new FileFormatV23();
        try {
            // Version 1 data: convert the hex file ids and move the file table into the files database
            if (getConfigInt(FormatField.kDbConfigDataVersion) == 1) {
                try {
                    String filesTableName = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
                    String configDbName = backend.getDbCode(StorageBackend.DbName.DB_PLUGIN_CONFIG);
                    String filesDb = this.filesCache.getDatabasePath();
                    // The files database is attached to the config connection under the alias
                    // filesDb, so one statement can copy rows across; the finally block detaches
                    // it on every path.
                    this.configStore.attachDatabase(filesDb, "filesDb");
                    this.configStore.beginTransaction();
                    List fileNames = this.configStore.listRecordIds(filesTableName);
                    // Each hex id is renamed in place to its base64 form; an id that hexToString
                    // cannot convert aborts the whole migration.
                    for (Object obj : fileNames) {
                        String hexName = (String) obj;
                        String java8ByteName = hexToString(hexName);
                        if (java8ByteName != null) {
                            this.configStore.renameRecordId(configDbName, filesTableName, hexName, java8ByteName);
                        } else {
                            throw new DbException("Error during base64 conversion from old file names");
                        }
                    }
                    // Copies every row into the table of the same name in filesDb, setting val4 to
                    // 0 and mainfile to the row's id, before the old table is dropped.
                    String queryString = String.format("INSERT INTO filesDb.%s SELECT id, val0, val1, val2, val3, 0 AS val4, record, id AS mainfile FROM %s", new Object[]{filesTableName, filesTableName});
                    this.configStore.migrateData(queryString);
                    this.configStore.dropTable(filesTableName);
                    // The version is raised to 2 inside the transaction, so a later call skips the
                    // migration.
                    writeConfigIntValue(FormatField.kDbConfigDataVersion, 2);
                    this.configStore.commitTransaction();
                    return true;
                } catch (Exception e) {
                    // On failure the transaction is ended rather than committed, and the error is
                    // rethrown; the outer catch turns it into false.
                    this.configStore.endTransaction();
                    throw new DbException("Error during conversion", e);
                } finally {
                    this.configStore.detachDatabase("filesDb");
                }
            }
            return true;
        } catch (Exception innerException) {
            return false;
        }
    }

    /**
     * Reads through filesStore and returns null when no record exists. With encryption on, the
     * decrypt steps work on the record object itself, so the returned record carries the decrypted
     * data.
     */
    public TransferPacket findFile(ProjectFileName fileName) throws StorageException {
        try {
            String tableName = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            TransferPacket record = filesStore.getRecord(tableName, fileName);
            if (record == null) {
                return null;
            } else if (this.encryptionEnabled) {
                unprotectData(record, 11);
            }
            return record;
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }


    /**
     * Returns whatever listChildRecordIds gives for the files table, read through filesStore, as
     * an untyped List.
     */
    public List listFiles() throws StorageException {
        try {
            String tableName = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            return filesStore.listChildRecordIds(tableName);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }


    /**
     * Must run after initialize, because backend is null before then; the backend receives the
     * cipher together with activeStore.
     */
    public void setListener(Cipher2 cipher) {
        this.listener = cipher;
        backend.bindListener(cipher, this.activeStore);
    }

    public void putConfig(FormatField parameterName, byte[] value) throws StorageException {
        try {
            SimplePacket fileContent = backend.buildConfigRecord(parameterName, value);
            storeRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, fileContent, false);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * There is no try block here. readRecord already throws StorageException, but a runtime
     * exception from getTableIndex passes through unwrapped.
     */
    public byte[] readConfig(FormatField parameterName) throws StorageException {
        return readRecord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG, parameterName, false);
    }

    /**
     * Same steps as addFileRecord, but the record is written through configCache, the secondary
     * handle of the files database.
     */
    public void insertRecord(long filenum, ProjectFileName fileName, ProjectFileName parent, byte[] value) throws StorageException {
        try {
            String tableName = this.backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            TransferPacket parameterValue = backend.createRecordAt(filenum, fileName, parent, value);
            if (encryptionEnabled) {
                protectData(parameterValue, 11);
            }
            this.configCache.updateRecord(tableName, parameterValue);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Removes the records that deleteFile marked in filesCache.
     */
    public void flushFiles() throws StorageException {
        try {
            String tableName = backend.getTableCode(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            this.filesCache.deleteMarkedRecords(tableName);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Applies the backend's encryptRecord first and the listener's encrypt second, both to the
     * record in place. Reading back must use the same order number.
     */
    private void protectData(MessageContent record, int orderNumber) throws StorageException {
        try {
            if (encryptionEnabled) {
                backend.encryptRecord(record);
                this.listener.encrypt(orderNumber, record);
            }
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Reverses protectData in the opposite order: the listener's decrypt first, then the backend's
     * decryptRecord. With encryption off, the data is returned untouched.
     */
    private byte[] unprotectData(MessageContent record, int orderNumber) throws StorageException {
        try {
            if (!encryptionEnabled) {
                return record.getData();
            }
            this.listener.decrypt(orderNumber, record);
            backend.decryptRecord(record);
            return record.getData();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Uses the table's index from the backend as the order number. All callers in this class pass
     * doEncrypt false, so the number only matters if encryption is requested.
     */
    private void storeRecord(StorageBackend.TableName tableName, SimplePacket parameterValue, boolean doEncrypt) throws StorageException {
        int recordIndex = backend.getTableIndex(tableName);
        storeRecordInDb(tableName, parameterValue, doEncrypt, recordIndex);
    }

    /**
     * Whatever table is named, the record is saved to configStore; tableName only selects the
     * table code.
     */
    private void storeRecordInDb(StorageBackend.TableName tableName, SimplePacket parameterValue, boolean doEncrypt, int recordIndex) throws StorageException {
        try {
            String nameString = backend.getTableCode(tableName);
            if (doEncrypt) {
                protectData(parameterValue, recordIndex);
            }
            configStore.saveRecord(nameString, parameterValue);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }


    /**
     * Mirror of storeRecord. The table index reaches readRecordData but is used only when
     * hasRecordNumber asks for decryption, and every caller passes false.
     */
    private byte[] readRecord(StorageBackend.TableName tableName, FormatField parameterName, boolean hasRecordNumber) throws StorageException {
        int recordIndex = backend.getTableIndex(tableName);
        return readRecordData(tableName, parameterName, hasRecordNumber, recordIndex);
    }

    /**
     * Legacy mode finds the record by the backend's config path string, otherwise by its integer
     * config index. useCompatMode then chooses between unprotecting with recordOffset and
     * returning the stored bytes as they are.
     */
    private byte[] readRecordData(StorageBackend.TableName tableName, FormatField parameterName, boolean useCompatMode, int recordOffset) throws StorageException {
        try {
            SimplePacket fileContent;
            String nameString = backend.getTableCode(tableName);
            if (legacyMode) {
                String nameStringB = backend.getConfigPath(parameterName);
                fileContent = configStore.loadRecord(nameString, nameStringB);
            } else {
                int id_r = backend.getConfigIndex(parameterName);
                fileContent = configStore.loadRecordByIndex(nameString, id_r);
            }

            if (useCompatMode) {
                return unprotectData(fileContent, recordOffset);
            }
            return fileContent.getData();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Each conversion helper wraps any failure in DbException, and the public callers wrap that
     * again in StorageException.
     */
    private byte[] intToBytes(int value) throws DbException {
        try {
            return ByteEncoder.intToBytes(value);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private int bytesToInt(byte[] value) throws DbException {
        try {
            return ByteEncoder.bytesToInt(value);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * A null string throws NullPointerException here and comes back as DbException.
     */
    private byte[] toUtf8Bytes(String param) throws DbException {
        try {
            return param.getBytes("UTF-8");
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private String bytesToUtf8(byte[] value) throws DbException {
        try {
            return new String(value, "UTF-8");
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Turns each pair of hex digits into one byte and returns ByteEncoder's base64 text for the
     * bytes; for example, "0aff" gives the bytes 0x0A and 0xFF. Any exception yields null.
     */
    private String hexToString(String hexBytes) {
        try {
            int len = hexBytes.length();
            // Half the length, rounded down. For a length of 5 the array holds 2 bytes, and the
            // loop throws at i = 4 when it reads charAt(5).
            byte[] eightBitBytes = new byte[(len / 2)];
            int i = 0;
            while (i < len) {
                eightBitBytes[i / 2] = (byte) ((Character.digit(hexBytes.charAt(i), 16) << 4) + Character.digit(hexBytes.charAt(i + 1), 16));
                i += 2;
            }
            return ByteEncoder.toBase64(eightBitBytes);
        } catch (Exception e) {
            return null;
        }
    }
}
