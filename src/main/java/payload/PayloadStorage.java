/*
 * Maps the core's load and store calls onto four tables of one KeyValueStore. Single values go to
 * the values table as records whose id is their StoredDataKey's ordinal, encoded to bytes with
 * ByteCodec. Files and LC messages are written as JSON strings, encoded the same way, into their
 * own tables. initialize has to run first, because it attaches the database that every later call
 * reads and writes. Enums are kept by constant name, and library errors are rethrown with their
 * error info kept, while other exceptions get a ResultCode of their own.
 */
package payload;

import android.content.Context;

import app.payload.ByteCodec;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;
import app.telmerex.model.Base64Util;
import app.telmerex.model.RfInterfaces;

import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.status.StatusException;
import com.telmerex.mobile.sdk.storage.CertificateStore;
import com.telmerex.mobile.sdk.storage.CertificateStore.TableId;
import com.telmerex.mobile.sdk.storage.StoredDataKey;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.types.OsType;

import core.ErrorFactory;
import core.SdkClient;

import files.Callback2;

import requests.CertWriteRequest;
import requests.DataWriteRequest;

import storage.DatabaseHelper;
import storage.KeyValueStore;
import storage.SqliteStore;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK core's persistent state, kept in the SDK database through storage.SqliteStore: the
 * registration, device info and settings values (one row each, numbered by their StoredDataKey),
 * the neon files, the LC messages queued for the backend and the processed LC messages, each in
 * its own table. A value never stored loads as its empty value ("", 0, false, NONE/UNKNOWN), so
 * a device info built from storage has every field set. Every failure is a StatusException.
 */
public class PayloadStorage {
    /**
     * Opened at schema version 1 by initialize.
     */
    private static final String DATABASE = "telmerex_sdk.db";
    /**
     * Table names are the TableId constant names, so renaming a constant there moves that data to
     * a table with another name.
     */
    private static final String VALUES = TableId.TABLE_SDK_CONFIG.name();
    private static final String FILES = TableId.TABLE_FILES.name();
    private static final String LC_MESSAGES = TableId.TABLE_LC_MESSAGES.name();
    private static final String PROCESSED = TableId.TABLE_PROCESSED_LC_MESSAGES.name();
    /**
     * The slot order is the order of the array that loadCertificates returns, and all seven slots
     * have to decode for that load to succeed.
     */
    private static final StoredDataKey[] CERTIFICATES = {StoredDataKey.kCertSlot1, StoredDataKey.kCertSlot2,
        StoredDataKey.kCertSlot3, StoredDataKey.kCertSlot4, StoredDataKey.kCertSlot5, StoredDataKey.kCertSlot6,
        StoredDataKey.kCertSlot7};

    private final Context context;
    /**
     * Created without a database; initialize hands it one through addListener, and every table
     * access in this class goes through this instance.
     */
    private final KeyValueStore store = new SqliteStore(new Object());

    /** The core hands itself too; the storage needs nothing of it. */
    public PayloadStorage(Context context, SdkClient client) {
        this.context = context;
    }

    /** Opens the SDK database and creates the tables it lacks. */
    public void initialize() throws StatusException {
        try {
            // The database is attached before the loop because the loop already queries the
            // tables.
            store.addListener(DatabaseHelper.getPrimaryInstance(context, DATABASE, 1));
            for (String table : new String[]{VALUES, FILES, LC_MESSAGES, PROCESSED}) {
                // Nothing is called for a table where containsKey is true, so calling initialize
                // again on an existing database leaves that table alone.
                if (!store.containsKey(table)) {
                    store.removeRecords(table);
                }
            }
        } catch (BaseSdkException e) {
            // Keeps the store's error info and the original exception as the cause.
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /** Keys kept in the Android Keystore count as hardware protection, as tables.OsHardwareProtection keeps them. */
    public HeaderIcons detectSecurityCategory() {
        try {
            // Any failure, whether the AndroidKeyStore type is missing or its load throws, reports
            // SW_PROTECTION; the result is only returned, never stored here.
            KeyStore.getInstance("AndroidKeyStore").load(null);
            return HeaderIcons.HW_PROTECTION;
        } catch (Exception e) {
            return HeaderIcons.SW_PROTECTION;
        }
    }

    public void resetSecurityCategory(HeaderIcons category) throws StatusException {
        // Writes kCurrentSecurityCategory, a different key from the kDeviceInfoSecurityCategory
        // that loadSecurityCategory reads, so that method does not see this value.
        put(StoredDataKey.kCurrentSecurityCategory, category.name());
    }

    /** Empties every table. */
    public void clear() throws StatusException {
        try {
            // The same four tables, in the same order, as initialize.
            for (String table : new String[]{VALUES, FILES, LC_MESSAGES, PROCESSED}) {
                store.getCount(table);
            }
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    // registration

    public boolean loadRegistered() throws StatusException {
        return getBoolean(StoredDataKey.kIsRegistered);
    }

    public void storeRegistered(boolean registered) throws StatusException {
        // Booleans and longs are encoded through codec, so an encoding failure is already a
        // StatusException before anything is written.
        put(StoredDataKey.kIsRegistered, codec(() -> ByteCodec.encodeBoolean(registered)));
    }

    public long loadMobileAppId() throws StatusException {
        return getLong(StoredDataKey.kMobileAppId);
    }

    public void storeMobileAppId(long mobileAppId) throws StatusException {
        put(StoredDataKey.kMobileAppId, codec(() -> ByteCodec.encodeLong(mobileAppId)));
    }

    public String loadDeviceId() throws StatusException {
        return getString(StoredDataKey.kDeviceId);
    }

    public void storeDeviceId(String deviceId) throws StatusException {
        put(StoredDataKey.kDeviceId, deviceId);
    }

    /** The mobile app instance id that the backend gave the registration. */
    public String loadSessionKey() throws StatusException {
        // The key is kMobileInstanceId; storeSessionKey writes the same key.
        return getString(StoredDataKey.kMobileInstanceId);
    }

    public void storeSessionKey(String instanceId) throws StatusException {
        put(StoredDataKey.kMobileInstanceId, instanceId);
    }

    /** The neon files' metadata version (the core's LC message sequence). */
    public long loadLcMessageSequence() throws StatusException {
        return getLong(StoredDataKey.kMetadataVersion);
    }

    public void storeLcMessageSequence(long sequence) throws StatusException {
        put(StoredDataKey.kMetadataVersion, codec(() -> ByteCodec.encodeLong(sequence)));
    }

    // device info: the core's loadDeviceToken/Name/Version read the vendor, model and OS version

    public String loadDeviceToken() throws StatusException {
        // Loads and stores pair up by key, not by method name: loadDeviceToken reads what
        // storeManufacturer writes, loadDeviceName what storeModel writes, loadDeviceVersion what
        // storeOsVersion writes.
        return getString(StoredDataKey.kPhoneVendor);
    }

    public void storeManufacturer(String vendor) throws StatusException {
        put(StoredDataKey.kPhoneVendor, vendor);
    }

    public String loadDeviceName() throws StatusException {
        return getString(StoredDataKey.kPhoneModel);
    }

    public void storeModel(String model) throws StatusException {
        put(StoredDataKey.kPhoneModel, model);
    }

    public String loadDeviceVersion() throws StatusException {
        return getString(StoredDataKey.kOsVersion);
    }

    public void storeOsVersion(String osVersion) throws StatusException {
        put(StoredDataKey.kOsVersion, osVersion);
    }

    public String loadSdkVersion() throws StatusException {
        // Reads the key that storeAppVersion writes.
        return getString(StoredDataKey.kSdkVersion);
    }

    public void storeAppVersion(String sdkVersion) throws StatusException {
        put(StoredDataKey.kSdkVersion, sdkVersion);
    }

    public BluenetProtocol loadPushType() throws StatusException {
        String name = getString(StoredDataKey.kPushType);
        // Empty means never stored and gives NONE; a non-empty name that matches no constant makes
        // valueOf throw IllegalArgumentException, which passes out unwrapped rather than as a
        // StatusException.
        return name.isEmpty() ? BluenetProtocol.NONE : BluenetProtocol.valueOf(name);
    }

    public void storePushType(BluenetProtocol pushType) throws StatusException {
        put(StoredDataKey.kPushType, pushType.name());
    }

    public String loadPushToken() throws StatusException {
        return getString(StoredDataKey.kPushToken);
    }

    public void storePushToken(String pushToken) throws StatusException {
        put(StoredDataKey.kPushToken, pushToken);
    }

    public RfInterfaces loadSupportedInterfaces() throws StatusException {
        boolean ble = getBoolean(StoredDataKey.kBleSupported);
        // One stored BLE flag fills the first three RfInterfaces fields, so only isBleHardware and
        // isHceHardware survive a store and load round trip.
        return new RfInterfaces(ble, ble, ble, getBoolean(StoredDataKey.kHceSupported));
    }

    public void storeSupportedInterfaces(RfInterfaces interfaces) throws StatusException {
        put(StoredDataKey.kBleSupported, codec(() -> ByteCodec.encodeBoolean(interfaces.isBleHardware())));
        // The two flags are separate writes: if this one fails, the BLE flag written just before
        // stays stored.
        put(StoredDataKey.kHceSupported, codec(() -> ByteCodec.encodeBoolean(interfaces.isHceHardware())));
    }

    public OsType loadOsType() throws StatusException {
        String name = getString(StoredDataKey.kOsType);
        return name.isEmpty() ? OsType.NONE : OsType.valueOf(name);
    }

    public void storeOsType(OsType osType) throws StatusException {
        put(StoredDataKey.kOsType, osType.name());
    }

    public HeaderIcons loadSecurityCategory() throws StatusException {
        String name = getString(StoredDataKey.kDeviceInfoSecurityCategory);
        // Never stored gives UNKNOWN; other names go through valueOf as in loadPushType.
        return name.isEmpty() ? HeaderIcons.UNKNOWN : HeaderIcons.valueOf(name);
    }

    public void storeSecurityCategory(HeaderIcons category) throws StatusException {
        put(StoredDataKey.kDeviceInfoSecurityCategory, category.name());
    }

    /** The root CA certificates that the backend connection is pinned to. */
    public Certificate[] loadCertificates() throws StatusException {
        try {
            // Reads the certificates from CertificateStore, not from the database: each slot's
            // text is base64-decoded to DER bytes and parsed as X.509.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate[] certificates = new Certificate[CERTIFICATES.length];
            for (int i = 0; i < CERTIFICATES.length; i++) {
                byte[] der = Base64Util.decodeBase64(CertificateStore.getCertificate(CERTIFICATES[i]));
                // The first slot that fails to decode or parse ends the load, so no partial array
                // is returned.
                certificates[i] = factory.generateCertificate(new ByteArrayInputStream(der));
            }
            return certificates;
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            // Parsing and decoding errors other than BaseSdkException become GENERAL_ERROR.
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e), e);
        }
    }

    // neon files: a file's row number becomes its timestamp (Callback2.getFileId)

    public void storeFile(Callback2 file) throws StatusException {
        try {
            // The timestamp comes from the store and is set on the caller's object before it is
            // serialized, so the caller sees it and the same value goes into the TimedPayload
            // written.
            file.setTimestamp(store.getLongForType(FILES, file));
            byte[] data = ByteCodec.encodeString(Callback2.toJson(file).toString());
            store.putRecord(FILES, new TimedPayload(file.getTimestamp(), data));
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while storing file", e), e);
        }
    }

    public void removeFile(Callback2 file) throws StatusException {
        try {
            // Removal is keyed by getFileId alone; the rest of the file object is not consulted.
            store.setLong(FILES, file.getFileId());
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    public ArrayList loadFiles() throws StatusException {
        try {
            ArrayList files = new ArrayList();
            for (Object row : store.getListValue(FILES)) {
                TimedPayload record = (TimedPayload) row;
                Callback2 file = Callback2.fromJson(new JSONObject(ByteCodec.decodeString(record.getData())));
                // The record's timestamp overrides whatever the JSON held, so callers see the
                // stored record's value.
                file.setTimestamp(record.getTimestamp());
                files.add(file);
            }
            return files;
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            // Any parse failure, including a row whose bytes are not valid JSON, fails the whole
            // load with INVALID_STORAGE_DATA.
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.INVALID_STORAGE_DATA, "Error while loading files", e), e);
        }
    }

    // LC messages queued for the backend; markLcMessagePending marks the oldest as pending (sent)

    public void storeDataWriteRequest(DataWriteRequest message) throws StatusException {
        try {
            // The row id comes from the store; the message JSON becomes the payload.
            long id = store.getLongValue(LC_MESSAGES);
            byte[] data = ByteCodec.encodeString(DataWriteRequest.toJson(message).toString());
            // Each new row starts with 0 as its second value and empty trailing bytes.
            store.updateRecord(LC_MESSAGES, new DualTimestampRecord(id, 0L, data, new byte[0]));
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while storing lc message", e), e);
        }
    }

    /** Every queued message, pending or not. */
    public JSONArray loadQueuedLcMessages() throws StatusException {
        try {
            List<byte[]> rows = new ArrayList<>();
            for (Object row : store.getListValue(LC_MESSAGES)) {
                // Reads every row through getListValue as TimedPayload, whereas
                // loadPendingLcMessages reads through loadRecords as DualTimestampRecord.
                rows.add(((TimedPayload) row).getData());
            }
            // One undecodable row fails the whole array; an empty table gives an empty array.
            return toJson(rows);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    public JSONArray loadPendingLcMessages() throws StatusException {
        try {
            List<byte[]> rows = new ArrayList<>();
            for (Object row : store.loadRecords(LC_MESSAGES)) {
                rows.add(((DualTimestampRecord) row).getData());
            }
            return toJson(rows);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /** Marks the count oldest queued messages pending; returns how many the queue held of them. */
    public int markLcMessagePending(int count) throws StatusException {
        try {
            // Passes count through to the store and returns its answer unchanged.
            return store.getIntOrDefault(LC_MESSAGES, count);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /** Removes the pending messages; returns how many went. */
    public int removePendingLcMessages() throws StatusException {
        try {
            return store.getInt(LC_MESSAGES);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /** The number of queued messages. */
    public int loadLcMessageCounter() throws StatusException {
        try {
            return store.getIntValue(LC_MESSAGES);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    // processed LC messages, to be confirmed to the backend

    public void storeCertWriteRequest(CertWriteRequest processed) throws StatusException {
        try {
            // The row id comes from the store, and the message's label is stored beside its JSON.
            long id = store.getLong(PROCESSED);
            byte[] data = ByteCodec.encodeString(CertWriteRequest.toJson(processed).toString());
            store.insertRecord(PROCESSED, new LabeledRecord(id, processed.getLabel(), data, new byte[0]));
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while storing processed lc message", e), e);
        }
    }

    public int countProcessedLcMessages() throws StatusException {
        try {
            // Counts the processed table, as loadLcMessageCounter counts the queue.
            return store.getIntValue(PROCESSED);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    public void clearProcessedLcMessages() throws StatusException {
        try {
            store.getCount(PROCESSED);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /**
     * Lets codec take lambdas that throw the checked BaseSdkException, which the
     * java.util.function interfaces cannot declare.
     */
    private interface Encoding {
        byte[] encode() throws BaseSdkException;
    }

    /**
     * Decodes each row to a string and parses it as a JSON object, keeping row order.
     */
    private static JSONArray toJson(List<byte[]> rows) throws StatusException {
        try {
            JSONArray messages = new JSONArray();
            for (byte[] row : rows) {
                messages.put(new JSONObject(ByteCodec.decodeString(row)));
            }
            return messages;
        } catch (BaseSdkException e) {
            // Errors from decodeString keep their error info; JSON syntax errors become
            // INVALID_STORAGE_DATA.
            throw new StatusException(e.getErrorInfo(), e);
        } catch (Exception e) {
            throw new StatusException(ErrorFactory.createWithCause(ResultCode.INVALID_STORAGE_DATA, "Error while loading lc messages", e), e);
        }
    }

    private static byte[] codec(Encoding encoding) throws StatusException {
        try {
            // Wraps only BaseSdkException; other runtime exceptions from the encoder pass through.
            return encoding.encode();
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    private void put(StoredDataKey key, String value) throws StatusException {
        // Strings are encoded by ByteCodec.encodeString and then stored like any other bytes.
        put(key, codec(() -> ByteCodec.encodeString(value)));
    }

    private void put(StoredDataKey key, byte[] value) throws StatusException {
        try {
            // The row id is the key's ordinal, so inserting or reordering StoredDataKey constants
            // shifts later keys onto rows written under other keys; for example, a constant added
            // just before kDeviceId makes loadDeviceId read a different row.
            store.setObject(VALUES, new SimpleRecord(key.ordinal(), value, new byte[0]));
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    /** The stored bytes, null when the key was never stored. */
    private byte[] get(StoredDataKey key) throws StatusException {
        try {
            SimpleRecord record = store.findRecordAt(VALUES, key.ordinal());
            // A missing record is null, which getString and getLong turn into "" and 0.
            return record == null ? null : record.getData();
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    private String getString(StoredDataKey key) throws StatusException {
        byte[] value = get(key);
        try {
            return value == null ? "" : ByteCodec.decodeString(value);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    private boolean getBoolean(StoredDataKey key) throws StatusException {
        try {
            // Passes the bytes, null included, straight to ByteCodec.decodeBoolean, unlike
            // getString and getLong, which handle null themselves.
            return ByteCodec.decodeBoolean(get(key));
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }

    private long getLong(StoredDataKey key) throws StatusException {
        byte[] value = get(key);
        try {
            // Example: loadMobileAppId before any storeMobileAppId returns 0.
            return value == null ? 0L : ByteCodec.decodeLong(value);
        } catch (BaseSdkException e) {
            throw new StatusException(e.getErrorInfo(), e);
        }
    }
}
