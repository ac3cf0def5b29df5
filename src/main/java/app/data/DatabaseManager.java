package app.data;

import android.content.Context;

import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;
import com.telmerex.mobile.sdk.F.e_2;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.db.DbException;
import com.telmerex.mobile.sdk.fileformat.FormatField;
import com.telmerex.mobile.sdk.fileformat.StorageBackend;
import com.telmerex.mobile.sdk.fileformat.StorageException;
import com.telmerex.mobile.sdk.fileformat.StorageManager;

import app.telmerex.model.ProjectFileName;
import tables.NullProtection;
import tables.OsHardwareProtection;
import tables.SoftwareProtection;
import util.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the plugin database with a protection handler chosen by configure(). configure() must run
 * first, since database and protocolHandler are only set there.
 */
public class DatabaseManager{

    private boolean lowSecurity;
    private StorageManager database;
    private SoftwareProtection protocolHandler;
    private Context context;

    /**
     * lowSecurity starts true, matching NONE, until configure() sets it.
     */
    public DatabaseManager(Context context){
        this.context = context;
        lowSecurity = true;
    }

    private void clearDatabase() {
        database.clearCaches();
    }

    /**
     * Runs when the config table already exists. It passes the values from the IV slot
     * (kDbConfigIv/kPluginFilesIv) and the key slot (kDbConfigKey/kPluginFilesKey) to the
     * handler's restore methods, whatever the local names say. Indexes are 10 for config and 11
     * for files, the same as readConfigTable.
     */
    private void writeConfigTable(StorageBackend.TableName tableName) throws DbException {
        byte[] encKey = new byte[0];
        byte[] encIv = new byte[0];
        int encKeyIndex = 0;
        FormatField ivKeyEnum = null;
        FormatField ivDataEnum = null;
        FormatField encKeyVerEnum = null;
        FormatField encTableSecretDataEnum = null;

        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    ivKeyEnum = FormatField.kDbConfigIv;
                    ivDataEnum = FormatField.kDbConfigKey;
                    encKeyVerEnum = FormatField.kDbConfigKeyVersion;
                    encTableSecretDataEnum = FormatField.kDbConfigTableSecret;
                    encKeyIndex = 10;
                    break;
                case TABLE_PLUGIN_FILES:
                    ivKeyEnum = FormatField.kPluginFilesIv;
                    ivDataEnum = FormatField.kPluginFilesKey;
                    encKeyVerEnum = FormatField.kPluginFilesKeyVersion;
                    encTableSecretDataEnum = FormatField.kkPluginFilesTableSecret;
                    encKeyIndex = 11;
                    break;
                default:
                    throw new DbException("Error");
            }

            encIv = database.readConfigRaw(ivKeyEnum);
            // With no table secret, an empty array is passed as the secret.
            encKey = protocolHandler.hasNoTableSecret() ? new byte[0] : database.readConfigBytes(encTableSecretDataEnum);
            if (!protocolHandler.hasExternalKey()) {
                database.readConfigInt(encKeyVerEnum);
                byte[] storedKey = database.readConfig(ivDataEnum);
                protocolHandler.restoreWithKey(encKeyIndex, encKey, encIv, storedKey);
            } else {
                protocolHandler.restore(encKeyIndex, encKey, encIv);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs when the config table is new. It stores a fresh IV for the table. Without an external
     * key, it also stores a new key with version 1, plus a secret only if the handler uses table
     * secrets. With an external key, a secret is always written.
     */
    private void readConfigTable(StorageBackend.TableName tableName) throws DbException {
        FormatField ivDataEnum = null;
        FormatField ivKeyEnum = null;
        FormatField ivKeyVerEnum = null;
        FormatField encTableSecretEnum = null;
        int encKeyIndex = 0;
        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    ivDataEnum = FormatField.kDbConfigIv;
                    ivKeyEnum = FormatField.kDbConfigKey;
                    ivKeyVerEnum = FormatField.kDbConfigKeyVersion;
                    encTableSecretEnum = FormatField.kDbConfigTableSecret;
                    encKeyIndex = 10;
                    break;
                case TABLE_PLUGIN_FILES:
                    ivDataEnum = FormatField.kPluginFilesIv;
                    ivKeyEnum = FormatField.kPluginFilesKey;
                    ivKeyVerEnum = FormatField.kPluginFilesKeyVersion;
                    encTableSecretEnum = FormatField.kkPluginFilesTableSecret;
                    encKeyIndex = 11;
                    break;
                default:
                    throw new DbException("Error");
            }

            byte[] encIv = protocolHandler.generateIv();
            database.storeConfig(ivDataEnum, encIv);

            if (!protocolHandler.hasExternalKey()) {
                byte[] encKey = protocolHandler.generateKey();
                database.putConfig(ivKeyEnum, encKey);
                database.writeConfigInt(ivKeyVerEnum, 1);
                if (!protocolHandler.hasNoTableSecret()) {
                    byte[] encTableSecret = protocolHandler.createSecretWithKey(encKeyIndex, encIv, encKey);
                    database.writeConfig(encTableSecretEnum, encTableSecret);
                }
            } else {
                byte[] encTableSecret = protocolHandler.createSecret(encKeyIndex, encIv);
                database.writeConfig(encTableSecretEnum, encTableSecret);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Both tables' magic words must equal their defaults. The config table is checked first and
     * returns at once on a mismatch.
     */
    private boolean isMagicWordValid() throws StorageException {
        boolean isMagicWordValid = true;
        FormatField kMagicWorValueEnum = null;

        kMagicWorValueEnum = FormatField.kDbConfigMagicWord;
        String kValue = database.readConfigString(kMagicWorValueEnum);
        String kDefaultValue = database.describeConfig(kMagicWorValueEnum);
        if (!kValue.equals(kDefaultValue)) {
            return false;
        }

        kMagicWorValueEnum = FormatField.kPluginFilesMagicWord;
        kValue = database.readConfigString(kMagicWorValueEnum);
        kDefaultValue = database.describeConfig(kMagicWorValueEnum);
        if (!kValue.equals(kDefaultValue)) {
            isMagicWordValid = false;
        }
        return isMagicWordValid;
    }

    /**
     * Writes the default magic word and a data version: 2 for config, 1 for files.
     */
    private void writeMagicWord(StorageBackend.TableName tableName) throws DbException {
        FormatField kMagicWorValueEnum = null;
        FormatField aid = null;
        int nV = 0;
        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    kMagicWorValueEnum = FormatField.kDbConfigMagicWord;
                    database.writeConfigString(kMagicWorValueEnum, database.describeConfig(kMagicWorValueEnum));
                    aid = FormatField.kDbConfigDataVersion;
                    nV = 2;
                    database.writeConfigIntValue(aid, nV);
                    break;
                case TABLE_PLUGIN_FILES:
                    kMagicWorValueEnum = FormatField.kPluginFilesMagicWord;
                    database.writeConfigString(kMagicWorValueEnum, database.describeConfig(kMagicWorValueEnum));
                    aid = FormatField.kPluginFilesDataVersion;
                    nV = 1;
                    database.writeConfigIntValue(aid, nV);
                    break;
                default:
                    throw new DbException("Error");
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Reports failure as false instead of throwing, so configure() can retry.
     */
    private boolean openDatabase() {
        boolean opened = true;
        try{
            database.syncConfig();

            StorageBackend.TableName tableName =  StorageBackend.TableName.TABLE_PLUGIN_CONFIG;
            // Key material for both tables is created or restored together, decided by the config
            // table alone. Magic words are written only on the creation branch.
            if (!database.hasTable(tableName)) {
                database.resetTable(tableName);
                readConfigTable(tableName);

                tableName =  StorageBackend.TableName.TABLE_PLUGIN_FILES;
                readConfigTable(tableName);

                writeMagicWord(StorageBackend.TableName.TABLE_PLUGIN_CONFIG);
                writeMagicWord(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            } else {
                writeConfigTable(StorageBackend.TableName.TABLE_PLUGIN_CONFIG);
                writeConfigTable(StorageBackend.TableName.TABLE_PLUGIN_FILES);
            }

            tableName =  StorageBackend.TableName.TABLE_PLUGIN_FILES;
            if (!database.hasTable(tableName)) {
                database.dropTable(tableName);
                database.clearTable(tableName);
                // Default entries are best effort. A failure leaves them out, and opening
                // continues.
                try {
                    database.updateTableEntry(tableName, "index0", "val0");
                    database.updateTableEntry(tableName, "index1", "val2");
                    database.updateTableEntry(tableName, "index2", "val0,val1");

                } catch (Exception e) {
                    // failures while adding the default entries are ignored
                }
            }

            // opened is still true here, so the magic-word check always runs. Only if it passes
            // does database.migrateLegacyFiles() decide the result.
            if (opened) {
                opened = isMagicWordValid();
            }

            if (opened) {
                database.clearConfigStore();
                opened = database.migrateLegacyFiles();
            }

        } catch (Exception e) {

            // Any earlier exception makes the result false. A failure of this cleanup call is
            // ignored.
            try {
                database.closeConfigStore();
            } catch (Exception ignored) {
            }
            opened = false;
        }

        return opened;
    }

    /**
     * NO_PROTECTION and SW_PROTECTION share SoftwareProtection, and OS_PROTECTION and
     * HW_PROTECTION share OsHardwareProtection; each pair differs only in the mode passed to
     * setup. Only NONE leaves lowSecurity true.
     */
    public void configure(ActivityDeliveryPassBinding securitySetting) throws DbException {

        try {
            switch (securitySetting) {
                case NONE:
                    protocolHandler = new NullProtection();
                    protocolHandler.setup(ActivityDeliveryPassBinding.NONE, e_2.READER_PLUGIN);
                    lowSecurity = true;
                    break;
                case NO_PROTECTION:
                    protocolHandler = new SoftwareProtection();
                    protocolHandler.setup(ActivityDeliveryPassBinding.NO_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case SW_PROTECTION:
                    protocolHandler = new SoftwareProtection();
                    protocolHandler.setup(ActivityDeliveryPassBinding.SW_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case OS_PROTECTION:
                    protocolHandler = new OsHardwareProtection();
                    protocolHandler.setup(ActivityDeliveryPassBinding.OS_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case HW_PROTECTION:
                    protocolHandler = new OsHardwareProtection();
                    protocolHandler.setup(ActivityDeliveryPassBinding.HW_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                default:
                    throw new CryptoException2("Error");
            }
        } catch (CryptoException2 e) {
            throw new DbException(e);
        }

        // A new database object is built on every call, after the handler is chosen, and is given
        // lowSecurity and the handler before opening.
        database = new StorageManager(context);
        database.initialize(lowSecurity);
        database.setListener(protocolHandler);
        boolean flag = openDatabase();

        // If the first open fails, clearDatabase() runs and opening is tried once more. A second
        // failure throws DbException.
        if (!flag) {
            clearDatabase();
            flag = openDatabase();
            if (!flag) {
                throw new DbException("Database not readable..abort");
            }
        }
    }


    public void close()throws StorageException {
        database.deleteAll();
    }

    public void storeRecord(long sessionId, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws StorageException{
        database.addFileRecord(sessionId, fileNameA, fileNameB, aid);
    }

    public void storeSession(long sessionId, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws StorageException{
        database.insertRecord(sessionId, fileNameA, fileNameB, aid);
    }

    public void updateRecord(ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws StorageException{
        database.replaceFileRecord(fileNameA, fileNameB, aid);
    }

    public TransferPacket loadRecord(ProjectFileName name)throws StorageException{
        return database.findFile(name);
    }

    /**
     * Each stored string becomes a ProjectFileName via ByteEncoder.stringToBytes. Any failure,
     * including a non-String element, is wrapped in d.
     */
    public ArrayList listRecords()throws DbException {
        try {
            List strings = database.listFiles();
            ArrayList objects = new ArrayList(strings.size());
            for (String entry : (List<String>) strings) {
                byte[] fileNameBytes = ByteEncoder.stringToBytes(entry);
                ProjectFileName file = new ProjectFileName(fileNameBytes);
                objects.add(file);
            }
            return objects;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteRecord(ProjectFileName name)throws StorageException{
        database.deleteFile(name);
    }

    public void lock(){
        database.clearFileCache();
    }

    public void unlock()throws StorageException{
        database.flushFiles();
    }

    public void commit()throws StorageException{
        database.clearFileStore();
    }

    public void finish()throws StorageException{
        database.closeFileStore();
    }

    /**
     * Same call as clearDatabase(); the object must not be used until configure() runs again.
     */
    public void release(){
        clearDatabase();
    }


}
