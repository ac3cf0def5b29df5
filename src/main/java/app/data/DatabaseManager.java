package app.data;

import android.content.Context;

import com.telmerex.mobile.sdk.E.g_2;
import com.telmerex.mobile.sdk.F.e_2;
import com.telmerex.mobile.sdk.F.o_2;
import com.telmerex.mobile.sdk.db.d;
import com.telmerex.mobile.sdk.fileformat.a_2;
import com.telmerex.mobile.sdk.fileformat.b_2;
import com.telmerex.mobile.sdk.fileformat.c_2;
import com.telmerex.mobile.sdk.fileformat.f_2;

import crypto.Cipher2;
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
    private a_2 database;
    private Cipher2 protocolHandler;
    private Context context;

    /**
     * lowSecurity starts true, matching NONE, until configure() sets it.
     */
    public DatabaseManager(Context context){
        this.context = context;
        lowSecurity = true;
    }

    private void clearDatabase() {
        database.E();
    }

    /**
     * Runs when the config table already exists. It passes the values from the IV slot
     * (kDbConfigIv/kPluginFilesIv) and the key slot (kDbConfigKey/kPluginFilesKey) to the
     * handler's restore methods, whatever the local names say. Indexes are 10 for config and 11
     * for files, the same as readConfigTable.
     */
    private void writeConfigTable(c_2.b_2 tableName) throws d {
        byte[] encKey = new byte[0];
        byte[] encIv = new byte[0];
        int encKeyIndex = 0;
        f_2 ivKeyEnum = null;
        f_2 ivDataEnum = null;
        f_2 encKeyVerEnum = null;
        f_2 encTableSecretDataEnum = null;

        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    ivKeyEnum = f_2.kDbConfigIv;
                    ivDataEnum = f_2.kDbConfigKey;
                    encKeyVerEnum = f_2.kDbConfigKeyVersion;
                    encTableSecretDataEnum = f_2.kDbConfigTableSecret;
                    encKeyIndex = 10;
                    break;
                case TABLE_PLUGIN_FILES:
                    ivKeyEnum = f_2.kPluginFilesIv;
                    ivDataEnum = f_2.kPluginFilesKey;
                    encKeyVerEnum = f_2.kPluginFilesKeyVersion;
                    encTableSecretDataEnum = f_2.kkPluginFilesTableSecret;
                    encKeyIndex = 11;
                    break;
                default:
                    throw new d("Error");
            }

            encIv = database.H(ivKeyEnum);
            // With no table secret, an empty array is passed as the secret.
            encKey = protocolHandler.hasNoTableSecret() ? new byte[0] : database.Q(encTableSecretDataEnum);
            if (!protocolHandler.hasExternalKey()) {
                database.L(encKeyVerEnum);
                byte[] storedKey = database.K(ivDataEnum);
                protocolHandler.restoreWithKey(encKeyIndex, encKey, encIv, storedKey);
            } else {
                protocolHandler.restore(encKeyIndex, encKey, encIv);
            }
        } catch (Exception e) {
            throw new d(e);
        }
    }

    /**
     * Runs when the config table is new. It stores a fresh IV for the table. Without an external
     * key, it also stores a new key with version 1, plus a secret only if the handler uses table
     * secrets. With an external key, a secret is always written.
     */
    private void readConfigTable(c_2.b_2 tableName) throws d {
        f_2 ivDataEnum = null;
        f_2 ivKeyEnum = null;
        f_2 ivKeyVerEnum = null;
        f_2 encTableSecretEnum = null;
        int encKeyIndex = 0;
        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    ivDataEnum = f_2.kDbConfigIv;
                    ivKeyEnum = f_2.kDbConfigKey;
                    ivKeyVerEnum = f_2.kDbConfigKeyVersion;
                    encTableSecretEnum = f_2.kDbConfigTableSecret;
                    encKeyIndex = 10;
                    break;
                case TABLE_PLUGIN_FILES:
                    ivDataEnum = f_2.kPluginFilesIv;
                    ivKeyEnum = f_2.kPluginFilesKey;
                    ivKeyVerEnum = f_2.kPluginFilesKeyVersion;
                    encTableSecretEnum = f_2.kkPluginFilesTableSecret;
                    encKeyIndex = 11;
                    break;
                default:
                    throw new d("Error");
            }

            byte[] encIv = protocolHandler.generateIv();
            database.l(ivDataEnum, encIv);

            if (!protocolHandler.hasExternalKey()) {
                byte[] encKey = protocolHandler.generateKey();
                database.B(ivKeyEnum, encKey);
                database.A(ivKeyVerEnum, 1);
                if (!protocolHandler.hasNoTableSecret()) {
                    byte[] encTableSecret = protocolHandler.createSecretWithKey(encKeyIndex, encIv, encKey);
                    database.F(encTableSecretEnum, encTableSecret);
                }
            } else {
                byte[] encTableSecret = protocolHandler.createSecret(encKeyIndex, encIv);
                database.F(encTableSecretEnum, encTableSecret);
            }
        } catch (Exception e) {
            throw new d(e);
        }
    }

    /**
     * Both tables' magic words must equal their defaults. The config table is checked first and
     * returns at once on a mismatch.
     */
    private boolean isMagicWordValid() throws b_2 {
        boolean isMagicWordValid = true;
        f_2 kMagicWorValueEnum = null;

        kMagicWorValueEnum = f_2.kDbConfigMagicWord;
        String kValue = database.N(kMagicWorValueEnum);
        String kDefaultValue = database.u(kMagicWorValueEnum);
        if (!kValue.equals(kDefaultValue)) {
            return false;
        }

        kMagicWorValueEnum = f_2.kPluginFilesMagicWord;
        kValue = database.N(kMagicWorValueEnum);
        kDefaultValue = database.u(kMagicWorValueEnum);
        if (!kValue.equals(kDefaultValue)) {
            isMagicWordValid = false;
        }
        return isMagicWordValid;
    }

    /**
     * Writes the default magic word and a data version: 2 for config, 1 for files.
     */
    private void writeMagicWord(c_2.b_2 tableName) throws d {
        f_2 kMagicWorValueEnum = null;
        f_2 aid = null;
        int nV = 0;
        try {
            switch (tableName) {
                case TABLE_PLUGIN_CONFIG:
                    kMagicWorValueEnum = f_2.kDbConfigMagicWord;
                    database.k(kMagicWorValueEnum, database.u(kMagicWorValueEnum));
                    aid = f_2.kDbConfigDataVersion;
                    nV = 2;
                    database.j(aid, nV);
                    break;
                case TABLE_PLUGIN_FILES:
                    kMagicWorValueEnum = f_2.kPluginFilesMagicWord;
                    database.k(kMagicWorValueEnum, database.u(kMagicWorValueEnum));
                    aid = f_2.kPluginFilesDataVersion;
                    nV = 1;
                    database.j(aid, nV);
                    break;
                default:
                    throw new d("Error");
            }
        } catch (Exception e) {
            throw new d(e);
        }
    }

    /**
     * Reports failure as false instead of throwing, so configure() can retry.
     */
    private boolean openDatabase() {
        boolean opened = true;
        try{
            database.x();

            c_2.b_2 tableName =  c_2.b_2.TABLE_PLUGIN_CONFIG;
            // Key material for both tables is created or restored together, decided by the config
            // table alone. Magic words are written only on the creation branch.
            if (!database.G(tableName)) {
                database.z(tableName);
                readConfigTable(tableName);

                tableName =  c_2.b_2.TABLE_PLUGIN_FILES;
                readConfigTable(tableName);

                writeMagicWord(c_2.b_2.TABLE_PLUGIN_CONFIG);
                writeMagicWord(c_2.b_2.TABLE_PLUGIN_FILES);
            } else {
                writeConfigTable(c_2.b_2.TABLE_PLUGIN_CONFIG);
                writeConfigTable(c_2.b_2.TABLE_PLUGIN_FILES);
            }

            tableName =  c_2.b_2.TABLE_PLUGIN_FILES;
            if (!database.G(tableName)) {
                database.J(tableName);
                database.f(tableName);
                // Default entries are best effort. A failure leaves them out, and opening
                // continues.
                try {
                    database.g(tableName, "index0", "val0");
                    database.g(tableName, "index1", "val2");
                    database.g(tableName, "index2", "val0,val1");

                } catch (Exception e) {
                    // failures while adding the default entries are ignored
                }
            }

            // opened is still true here, so the magic-word check always runs. Only if it passes
            // does database.T() decide the result.
            if (opened) {
                opened = isMagicWordValid();
            }

            if (opened) {
                database.M();
                opened = database.T();
            }

        } catch (Exception e) {

            // Any earlier exception makes the result false. A failure of this cleanup call is
            // ignored.
            try {
                database.V();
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
    public void configure(g_2 securitySetting) throws d {

        try {
            switch (securitySetting) {
                case NONE:
                    protocolHandler = new NullProtection();
                    protocolHandler.setup(o_2.NONE, e_2.READER_PLUGIN);
                    lowSecurity = true;
                    break;
                case NO_PROTECTION:
                    protocolHandler = new SoftwareProtection();
                    protocolHandler.setup(o_2.NO_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case SW_PROTECTION:
                    protocolHandler = new SoftwareProtection();
                    protocolHandler.setup(o_2.SW_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case OS_PROTECTION:
                    protocolHandler = new OsHardwareProtection();
                    protocolHandler.setup(o_2.OS_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                case HW_PROTECTION:
                    protocolHandler = new OsHardwareProtection();
                    protocolHandler.setup(o_2.HW_PROTECTION, e_2.READER_PLUGIN);
                    lowSecurity = false;
                    break;
                default:
                    throw new com.telmerex.mobile.sdk.K.b_2("Error");
            }
        } catch (com.telmerex.mobile.sdk.K.b_2 e) {
            throw new d(e);
        }

        // A new database object is built on every call, after the handler is chosen, and is given
        // lowSecurity and the handler before opening.
        database = new a_2(context);
        database.p(lowSecurity);
        database.o(protocolHandler);
        boolean flag = openDatabase();

        // If the first open fails, clearDatabase() runs and opening is tried once more. A second
        // failure throws d.
        if (!flag) {
            clearDatabase();
            flag = openDatabase();
            if (!flag) {
                throw new d("Database not readable..abort");
            }
        }
    }


    public void close()throws b_2 {
        database.d();
    }

    public void storeRecord(long sessionId, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws b_2{
        database.e(sessionId, fileNameA, fileNameB, aid);
    }

    public void storeSession(long sessionId, ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws b_2{
        database.y(sessionId, fileNameA, fileNameB, aid);
    }

    public void updateRecord(ProjectFileName fileNameA, ProjectFileName fileNameB, byte[]aid)throws b_2{
        database.n(fileNameA, fileNameB, aid);
    }

    public TransferPacket loadRecord(ProjectFileName name)throws b_2{
        return database.w(name);
    }

    /**
     * Each stored string becomes a ProjectFileName via ByteEncoder.stringToBytes. Any failure,
     * including a non-String element, is wrapped in d.
     */
    public ArrayList listRecords()throws d {
        try {
            List strings = database.S();
            ArrayList objects = new ArrayList(strings.size());
            for (String entry : (List<String>) strings) {
                byte[] fileNameBytes = ByteEncoder.stringToBytes(entry);
                ProjectFileName file = new ProjectFileName(fileNameBytes);
                objects.add(file);
            }
            return objects;
        } catch (Exception e) {
            throw new d(e);
        }
    }

    public void deleteRecord(ProjectFileName name)throws b_2{
        database.m(name);
    }

    public void lock(){
        database.O();
    }

    public void unlock()throws b_2{
        database.I();
    }

    public void commit()throws b_2{
        database.P();
    }

    public void finish()throws b_2{
        database.U();
    }

    /**
     * Same call as clearDatabase(); the object must not be used until configure() runs again.
     */
    public void release(){
        clearDatabase();
    }


}
