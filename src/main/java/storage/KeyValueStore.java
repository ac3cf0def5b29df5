/*
 * Declares a key-based store for primitives, strings, message contents and payload records, with
 * transaction calls and registration of DatabaseHelper instances. Every method except the two
 * DatabaseHelper ones declares SessionState, so implementations may throw it from any data or
 * transaction call.
 */
package storage;

import java.util.ArrayList;
import java.util.List;

import app.telmerex.model.MessageContent;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;

import com.telmerex.mobile.sdk.session.SessionState;

import files.Callback2;

public interface KeyValueStore {

    void addListener(DatabaseHelper helper);

    boolean containsKey(String key) throws SessionState;

    void beginTransaction() throws SessionState;

    void endTransaction() throws SessionState;

    void commitTransaction() throws SessionState;

    int getInt(String key) throws SessionState;

    int getIntValue(String key) throws SessionState;

    /**
     * Unlike getInt and getIntValue, this takes a fallback value from the caller.
     */
    int getIntOrDefault(String key, int defaultValue) throws SessionState;

    long getLong(String key) throws SessionState;

    long getLongValue(String key) throws SessionState;

    ArrayList getListValue(String key) throws SessionState;

    void setString(String key, String value) throws SessionState;

    long getLongForType(String key, Callback2 callback) throws SessionState;

    void setLong(String key, long value) throws SessionState;

    /**
     * Takes three strings and no separate key, unlike the other setters.
     */
    void setTriple(String first, String second, String third) throws SessionState;

    void setObject(String key, MessageContent content) throws SessionState;

    void removeKey(String key) throws SessionState;

    void clearStore() throws SessionState;

    void removeListener(DatabaseHelper helper);

    /**
     * Each record type has its own write method: TimedPayload, LabeledRecord and
     * DualTimestampRecord.
     */
    void putRecord(String key, TimedPayload record) throws SessionState;

    SimpleRecord findRecord(String key, String id) throws SessionState;

    /**
     * Raw List results carry no element type, so callers must cast each element.
     */
    List loadRecords(String key) throws SessionState;

    List listRecords(String key) throws SessionState;

    void insertRecord(String key, LabeledRecord record) throws SessionState;

    void updateRecord(String key, DualTimestampRecord record) throws SessionState;

    void removeRecords(String key) throws SessionState;

    List queryRecords(String key) throws SessionState;

    int getCount(String key) throws SessionState;

    /**
     * Selects a record by int index, where findRecord selects by string id.
     */
    SimpleRecord findRecordAt(String key, int index) throws SessionState;
}
