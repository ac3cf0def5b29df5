/*
 * Stores session records in SQLite tables that all share one column layout: an integer id, two
 * text columns, integer columns used as a flag and a second value, and blob columns for data and
 * payload. Callers first attach a database with addListener or removeListener and create a table
 * with removeRecords. They then insert, upsert, update, read and delete rows by id. Rows can be
 * marked with val2=1 by getIntOrDefault, read back by loadRecords and deleted by getInt, so those
 * three share that flag. A transaction opened with beginTransaction is finished by endTransaction,
 * which commits, or by clearStore, which rolls back.
 */
package storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import app.telmerex.model.MessageContent;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.session.SessionState;

import core.ErrorFactory;

import files.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public operation follows the same steps. It takes the shared lock, checks that a database
 * has been chosen, and runs one SQL statement. Any exception is rethrown as SessionState, and a full disk
 * maps to DEVICE_STORAGE_FULL. Table names are concatenated into the SQL text. Some statements
 * quote them and some do not, so names must already be valid identifiers.
 */
public class SqliteStore implements KeyValueStore {
    /**
     * Null until addListener or removeListener assigns it, and ensureOpen rejects SQL work until
     * then. endTransaction and clearStore act on whichever database is current when they run, so
     * switching it between begin and end targets a different object.
     */
    private SQLiteDatabase database;
    /**
     * Supplied by the constructor rather than created here, so any other object synchronizing on
     * the same monitor is serialized with this store's operations.
     */
    private final Object lock;

    @Override
    public void beginTransaction() throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Non-exclusive mode reserves the write lock but lets readers continue. The
                // platform binds the transaction to the calling thread, so the matching
                // endTransaction or clearStore must run on that same thread.
                database.beginTransactionNonExclusive();
            } catch (Exception e) {
                ErrorInfo storageError = toStorageError(e);
                throw new SessionState(storageError);
            }
        }
    }

    @Override
    public void endTransaction() throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Marking success before ending commits the work done since beginTransaction. With
                // nested transactions, the outer one commits only if every inner level was marked
                // this way.
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (Exception e) {
                ErrorInfo storageError = toStorageError(e);
                throw new SessionState(storageError);
            }
        }
    }

    @Override
    public boolean containsKey(String tableName) throws SessionState {
        Cursor cursor = null;
        synchronized (lock) {
            try {
                ensureOpen();
                // DISTINCT keeps the count at one even when indexes or triggers on the same table
                // share that tbl_name, though any count above zero already means true.
                String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
                // String.valueOf turns a null name into the text "null", so a null argument
                // searches for a table of that name instead of failing.
                cursor = database.rawQuery(query, new String[]{String.valueOf(tableName)});
                // A null cursor falls through to return false. The finally block closes the cursor
                // again after either branch has closed it.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    } else {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                ErrorInfo storageError = toStorageError(e);
                throw new SessionState(storageError);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
    }

    public SqliteStore(Object lock) {
        this.lock = lock;
    }

    /**
     * Adds one row with 'FILE' or 'DEF' in val0 and the matching value in val1, and returns the
     * row id that SQLite assigns. The caller holds the lock and has already checked the database.
     * Any failure, including a full disk or a -1 result, leaves here as GENERAL_ERROR with the
     * inserting-data message and no cause.
     */
    private long insertFileEntry(String tableName, Callback2 fileEntry) throws SessionState {
        try {
            SQLiteStatement statement;
            // isFile chooses both the literal tag written to val0 and which getter supplies the
            // bound value.
            if (fileEntry.isFile()) {
                statement = database.compileStatement(
                    "INSERT INTO " + tableName + " (val0, val1) VALUES('FILE', ?)"
                );
                statement.bindString(1, fileEntry.getFileValue());
            } else {
                statement = database.compileStatement(
                    "INSERT INTO " + tableName + " (val0, val1) VALUES('DEF', ?)"
                );
                statement.bindString(1, fileEntry.getDefaultValue());
            }
            // executeInsert returns -1 when no row was inserted, and that case gets the same error
            // as a thrown exception.
            long reference = statement.executeInsert();
            if (reference == -1L) {
                ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
                throw new SessionState(err);
            } else {
                return reference;
            }
        } catch (Exception exception) {
            ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
            throw new SessionState(err);
        }
    }

    /**
     * The where text goes into the query unbound, so it must be a literal condition such as
     * "val2=1" with no placeholders. The null arguments mean no grouping, having, ordering or
     * limit.
     */
    private Cursor queryColumns(String tableName, String[] columns, String where) throws SessionState {
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(tableName);
            return builder.query(database, columns, where, null, null, null, null);
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }

    /**
     * Succeeds only if at least one row was deleted, so removing an absent id raises
     * GENERAL_ERROR. The catch then rewraps that error through toStorageError.
     */
    private void deleteById(String tableName, long id) throws SessionState {
        try {
            SQLiteStatement statement = database.compileStatement(
                "DELETE FROM '" + tableName + "' WHERE id=?"
            );
            statement.bindLong(1, id);
            if (statement.executeUpdateDelete() <= 0) {
                ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while removing data");
                throw new SessionState(err);
            }
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }

    /**
     * Inserts with the source id as an explicit id, so the row keeps the caller's id rather than
     * one SQLite assigns. If a row already holds that id, the insert fails and the call throws.
     */
    private void insertMessage(String tableName, MessageContent message) throws SessionState {
        try {
            SQLiteStatement statement = database.compileStatement(
                "INSERT INTO '" + tableName + "' (id, val5, val6) VALUES(?, ?, ?)"
            );
            statement.bindLong(1, message.getSourceId());
            statement.bindBlob(2, message.getData());
            statement.bindBlob(3, message.getPayload());
            if (statement.executeInsert() == -1L) {
                ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
                throw new SessionState(err);
            }
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }

    /**
     * Returns the row whose id equals the entry's file id as a TimedPayload, or null when none
     * matches. getLongForType already holds the lock when it calls this; Java monitors are
     * reentrant, so the nested synchronized block does not block.
     */
    private TimedPayload findFileRecord(String tableName, Callback2 fileEntry) throws SessionState {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                ensureOpen();
                // The single array element is a comma-separated column list that the builder
                // places verbatim in the SELECT clause, so the cursor still exposes all five
                // columns by name.
                cursor = queryById(tableName, fileEntry.getFileId(), new String[]{"id, val0, val1, val5, val6"});
                int count = cursor.getCount();
                // More than one match is an error rather than a choice of one row. Zero matches
                // returns null, which getLongForType answers by inserting.
                if (count > 1) {
                    ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while reading file");
                    throw new SessionState(err);
                }
                if (count != 1) {
                    cursor.close();
                    return null;
                }
                cursor.moveToFirst();
                int indexId = cursor.getColumnIndex("id");
                int indexVal0 = cursor.getColumnIndex("val0");
                int indexVal1 = cursor.getColumnIndex("val1");
                int indexVal5 = cursor.getColumnIndex("val5");
                int indexVal6 = cursor.getColumnIndex("val6");
                // The id is read as an int and becomes the first TimedPayload argument, which
                // getLongForType returns through getTimestamp.
                int timestamp = cursor.getInt(indexId);
                String fileName = cursor.getString(indexVal0);
                String fileDefault = cursor.getString(indexVal1);
                byte[] data = cursor.getBlob(indexVal5);
                byte[] payload = cursor.getBlob(indexVal6);
                // Argument order differs from column order: the val5 data comes second, then val0
                // and val1, then the val6 payload.
                return new TimedPayload(timestamp, data, fileName, fileDefault, payload);
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Checks only that a database reference has been attached; it neither opens nor tests the
     * connection.
     */
    private void ensureOpen() throws SessionState {
        if (database == null) {
            ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(err);
        }
    }

    /**
     * Inserts a row with val2 and val3 set to 0 and every other column at its default, and returns
     * the new row id. Since id is INTEGER PRIMARY KEY, that row id is also the id value. For
     * example, on a table whose largest id is 41, the call usually returns 42.
     */
    private long insertZeroCounter(String tableName) throws SessionState {
        try {
            SQLiteStatement statement = database.compileStatement(
                "INSERT INTO " + tableName + " (val2, val3) VALUES(0, 0)"
            );
            long rowId = statement.executeInsert();
            if (rowId == -1L) {
                ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
                throw new SessionState(err);
            } else {
                return rowId;
            }
        } catch (Exception e) {
            ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
            throw new SessionState(err);
        }
    }

    /**
     * Runs the same statement as insertZeroCounter, with the same result and the same errors.
     * getLong calls this one and getLongValue calls the other.
     */
    private long insertZeroRow(String tableName) throws SessionState {
        try {
            SQLiteStatement statement = database.compileStatement(
                "INSERT INTO " + tableName + " (val2, val3) VALUES(0, 0)"
            );
            long rowId = statement.executeInsert();
            if (rowId == -1L) {
                ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
                throw new SessionState(err);
            } else {
                return rowId;
            }
        } catch (Exception e) {
            ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while inserting data");
            throw new SessionState(err);
        }
    }

    /**
     * Returns an open cursor that the caller must close. It does not check the database itself;
     * getIntValue calls ensureOpen before it and already holds the reentrant lock.
     */
    private Cursor countRowsCursor(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                // COUNT(id) skips null ids, but id is the primary key, so the result equals the
                // row count and an empty table yields 0.
                return database.rawQuery("SELECT COUNT(id) as COUNT from " + tableName, null);
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    /**
     * With no where clause and no ordering, rows come back in whatever order SQLite scans them.
     */
    private Cursor queryAll(String tableName, String[] columns) throws SessionState {
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(tableName);
            return builder.query(database, columns, null, null, null, null, null);
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }

    /**
     * sort becomes the ORDER BY text, for example "id ASC" from listRecords.
     */
    private Cursor queryOrdered(String tableName, String[] columns, String sort) throws SessionState {
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(tableName);
            return builder.query(database, columns, null, null, null, null, sort);
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }

    /**
     * Only SQLiteFullException gets its own code. Every other exception, including a SessionState thrown
     * inside the try, becomes GENERAL_ERROR with the exception kept as the cause.
     */
    private ErrorInfo toStorageError(Exception e) {
        ErrorInfo err = ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error", e);
        if (e instanceof SQLiteFullException) {
            err = ErrorFactory.createWithCause(ResultCode.DEVICE_STORAGE_FULL, "Disk full", e);
        }
        return err;
    }

    @Override
    public void addListener(DatabaseHelper dbHelper) {
        // Points the store at the helper's primary database, and removeListener points it at the
        // secondary one. Neither call checks the value, so a null from the helper makes later
        // operations fail in ensureOpen.
        database = dbHelper.getPrimaryDatabase();
    }

    @Override
    public int getIntOrDefault(String tableName, int newValue) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Flags the given number of oldest rows by setting val2=1
                SQLiteStatement statement = database.compileStatement(
                    "UPDATE '" + tableName + "' set val2=1 WHERE id IN (select id from '" + tableName + "' ORDER BY id ASC LIMIT ?)"
                );
                // Example: with ids 5, 7, 9 and 12 and a value of 3, rows 5, 7 and 9 get val2=1
                // and the call returns 3. A value above the row count flags every row and 0 flags
                // none. SQLite treats a negative LIMIT as no limit, so a negative value also flags
                // every row.
                statement.bindLong(1, newValue);
                // executeUpdateDelete counts every row the UPDATE matched, so rows that were
                // already flagged are counted again.
                return statement.executeUpdateDelete();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void setLong(String tableName, long id) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Deletes the row with this id, and an absent id raises an error. The error from
                // deleteById is wrapped a second time by the catch below.
                deleteById(tableName, id);
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void removeListener(DatabaseHelper dbHelper) {
        database = dbHelper.getSecondaryDatabase();
    }

    @Override
    public void setObject(String tableName, MessageContent message) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                SQLiteStatement statement = database.compileStatement(
                    "UPDATE '" + tableName + "' SET val5=?, val6=? WHERE id=?"
                );
                statement.bindBlob(1, message.getData());
                statement.bindBlob(2, message.getPayload());
                // The update is tried first, keyed by the source id, so on an existing row only
                // val5 and val6 change and columns val0 to val3 keep their values.
                statement.bindLong(3, message.getSourceId());
                // Inserts the row when no existing row was updated
                if (statement.executeUpdateDelete() <= 0) {
                    // Runs under the same lock as the update, so no other operation using this
                    // monitor can insert the same id between the two statements.
                    insertMessage(tableName, message);
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public long getLongValue(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // The returned value is the id of the freshly inserted zero row, not a value read
                // from the table.
                return insertZeroCounter(tableName);
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public int getIntValue(String tableName) throws SessionState {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                ensureOpen();
                // Example: a table holding 3 rows yields 3, and an empty table yields 0. The
                // result is read by the COUNT alias set in the query.
                cursor = countRowsCursor(tableName);
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("COUNT"));
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void commitTransaction() throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Sets full auto-vacuum, which returns freed pages to the file system at each
                // commit. SQLite applies a change to this setting only on a database that has no
                // tables yet or after a VACUUM.
                SQLiteStatement statement = database.compileStatement("PRAGMA auto_vacuum = '1';");
                statement.execute();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void clearStore() throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Ending without setTransactionSuccessful rolls the open transaction back.
                // endTransaction above commits instead because it marks success first. If no
                // transaction is open, the platform call throws, and the exception is rethrown as
                // SessionState.
                database.endTransaction();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void setString(String key, String value) throws SessionState {
        // Always fails with GENERAL_ERROR and never takes the lock or checks the database.
        ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Not Implemented in V2.4");
        throw new SessionState(err);
    }

    @Override
    public int getInt(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Deletes all rows flagged with val2=1
                SQLiteStatement statement = database.compileStatement("DELETE FROM '" + tableName + "' where val2=1");
                // Returns the number of rows deleted. Calling it after getIntOrDefault(t, n)
                // removes the up to n rows flagged there, plus any rows flagged earlier and not
                // yet deleted.
                return statement.executeUpdateDelete();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public long getLong(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Returns the id of a new row with val2 and val3 at 0, the same result as
                // getLongValue.
                return insertZeroRow(tableName);
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void removeKey(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Fails if the table does not exist, since the statement has no IF EXISTS. Indexes
                // on the table, such as those from setTriple, are dropped with it.
                SQLiteStatement statement = database.compileStatement("DROP TABLE '" + tableName + "'");
                statement.execute();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public ArrayList getListValue(String tableName) throws SessionState {
        synchronized (lock) {
            // The list is created before the query, so an empty table returns an empty list and
            // only errors throw.
            ArrayList results = new ArrayList();
            Cursor cursor = null;
            try {
                ensureOpen();
                cursor = queryAll(tableName, new String[]{"id, val0, val1, val5, val6"});
                if (cursor.getCount() > 0) {
                    int indexId = cursor.getColumnIndex("id");
                    int indexVal0 = cursor.getColumnIndex("val0");
                    int indexVal1 = cursor.getColumnIndex("val1");
                    int indexVal5 = cursor.getColumnIndex("val5");
                    int indexVal6 = cursor.getColumnIndex("val6");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The id is read as an int and passed as the TimedPayload timestamp, as in
                        // findFileRecord, so both build the same object from the same row.
                        int timestamp = cursor.getInt(indexId);
                        String fileName = cursor.getString(indexVal0);
                        String fileDefault = cursor.getString(indexVal1);
                        byte[] data = cursor.getBlob(indexVal5);
                        byte[] payload = cursor.getBlob(indexVal6);
                        results.add(new TimedPayload(timestamp, data, fileName, fileDefault, payload));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return results;
        }
    }

    @Override
    public void setTriple(String tableName, String columnName, String valueName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                SQLiteStatement statement = database.compileStatement(
                    "CREATE INDEX " + tableName + "_" + columnName + " on " + tableName + " (" + valueName + ")"
                );
                statement.execute();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public List queryRecords(String tableName) throws SessionState {
        synchronized (lock) {
            ArrayList results = new ArrayList();
            Cursor cursor = null;
            try {
                ensureOpen();
                // Maps id, val1, val5 and val6 of every row, in scan order, to a LabeledRecord.
                // Unlike getListValue, it reads the id as a long.
                cursor = queryAll(tableName, new String[]{"id, val1, val5, val6"});
                if (cursor.getCount() > 0) {
                    int indexId = cursor.getColumnIndex("id");
                    int indexVal1 = cursor.getColumnIndex("val1");
                    int indexVal5 = cursor.getColumnIndex("val5");
                    int indexVal6 = cursor.getColumnIndex("val6");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long timestamp = cursor.getLong(indexId);
                        String label = cursor.getString(indexVal1);
                        byte[] data = cursor.getBlob(indexVal5);
                        byte[] payload = cursor.getBlob(indexVal6);
                        results.add(new LabeledRecord(timestamp, label, data, payload));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return results;
        }
    }

    @Override
    public long getLongForType(String tableName, Callback2 fileEntry) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // This check runs after ensureOpen, so a missing database is reported before a
                // null entry.
                if (fileEntry == null) {
                    ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "SDK file is null");
                    throw new SessionState(err);
                }
                TimedPayload file = findFileRecord(tableName, fileEntry);
                // Returns the id of the row whose id equals the file id when one exists. Otherwise
                // it inserts a new FILE or DEF row and returns the id SQLite assigns, which is not
                // taken from the file id.
                return file == null ? insertFileEntry(tableName, fileEntry) : file.getTimestamp();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public SimpleRecord findRecord(String key, String value) throws SessionState {
        ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Not Implemented in V2.4");
        throw new SessionState(err);
    }

    @Override
    public List listRecords(String tableName) throws SessionState {
        synchronized (lock) {
            ArrayList results = new ArrayList();
            Cursor cursor = null;
            try {
                ensureOpen();
                // Returns only val3 of each row, as boxed Integers in ascending id order. Example:
                // rows (id 2, val3 10) and (id 1, val3 7) give [7, 10].
                cursor = queryOrdered(tableName, new String[]{"val3"}, "id ASC");
                if (cursor.getCount() > 0) {
                    int indexVal3 = cursor.getColumnIndex("val3");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        results.add(cursor.getInt(indexVal3));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return results;
        }
    }

    @Override
    public List loadRecords(String tableName) throws SessionState {
        synchronized (lock) {
            ArrayList results = new ArrayList();
            Cursor cursor = null;
            try {
                ensureOpen();
                // Selects only rows that getIntOrDefault flagged with val2=1, with no ORDER BY,
                // and maps id and val3 to the two timestamps of a DualTimestampRecord. Reading
                // does not clear the flag; getInt deletes these rows.
                cursor = queryColumns(tableName, new String[]{"id, val3, val5, val6"}, "val2=1");
                if (cursor.getCount() > 0) {
                    int indexId = cursor.getColumnIndex("id");
                    int indexVal3 = cursor.getColumnIndex("val3");
                    int indexVal5 = cursor.getColumnIndex("val5");
                    int indexVal6 = cursor.getColumnIndex("val6");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long timestampValue = cursor.getLong(indexId);
                        long secondTimestamp = cursor.getLong(indexVal3);
                        byte[] data = cursor.getBlob(indexVal5);
                        byte[] payload = cursor.getBlob(indexVal6);
                        results.add(new DualTimestampRecord(timestampValue, secondTimestamp, data, payload));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return results;
        }
    }

    @Override
    public SimpleRecord findRecordAt(String tableName, int timestamp) throws SessionState {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                ensureOpen();
                // The int argument widens to long and is matched against id.
                cursor = queryById(tableName, timestamp, new String[]{"id, val5, val6"});
                int count = cursor.getCount();
                // When id is INTEGER PRIMARY KEY, as removeRecords creates it, at most one row can
                // match. A larger count raises an error whose message includes that count.
                if (count > 1) {
                    ErrorInfo err = ErrorFactory.create(
                        ResultCode.GENERAL_ERROR, "Error while loading record, more found as expected, count:" + count
                    );
                    throw new SessionState(err);
                } else if (count == 1) {
                    cursor.moveToFirst();
                    int indexId = cursor.getColumnIndex("id");
                    int indexVal5 = cursor.getColumnIndex("val5");
                    int indexVal6 = cursor.getColumnIndex("val6");
                    long recordId = cursor.getLong(indexId);
                    byte[] data = cursor.getBlob(indexVal5);
                    byte[] payload = cursor.getBlob(indexVal6);
                    return new SimpleRecord(recordId, data, payload);
                } else {
                    // A missing id returns null, whereas putRecord, updateRecord and insertRecord
                    // throw for one.
                    return null;
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void putRecord(String tableName, TimedPayload payload) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Only updates and never inserts. A TimedPayload whose timestamp names no existing
                // id raises "Error while storing file". The timestamp serves as the row id, as
                // findFileRecord and getListValue filled it.
                SQLiteStatement statement = database.compileStatement("UPDATE '" + tableName + "' SET val5=?, val6=? WHERE id=?");
                statement.bindBlob(1, payload.getData());
                statement.bindBlob(2, payload.getPayload());
                statement.bindLong(3, payload.getTimestamp());
                if (statement.executeUpdateDelete() <= 0) {
                    ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while storing file");
                    throw new SessionState(err);
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void removeRecords(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Creates the table with the generic column layout
                SQLiteStatement statement = database.compileStatement(
                    "CREATE TABLE '" + tableName + "' (id INTEGER PRIMARY KEY, val0 TEXT DEFAULT NULL, val1 TEXT DEFAULT NULL, val2 INTEGER DEFAULT 0, val3 INTEGER DEFAULT 0, val4 INTEGER DEFAULT 0, val5 BLOB DEFAULT NULL, val6 BLOB DEFAULT NULL, val7 BLOB DEFAULT NULL)"
                );
                statement.execute();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public int getCount(String tableName) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Deletes all rows of the table
                SQLiteStatement statement = database.compileStatement("DELETE FROM " + tableName);
                // Returns how many rows were removed, 0 for an empty table; the table itself and
                // its indexes remain.
                return statement.executeUpdateDelete();
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void updateRecord(String tableName, DualTimestampRecord record) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Writes the second timestamp to val3 and both blobs to the row whose id is the
                // source id. val2 is left unchanged, so a row flagged for getInt stays flagged.
                SQLiteStatement statement = database.compileStatement("UPDATE '" + tableName + "' SET val3=?, val5=?, val6=? WHERE id=?");
                statement.bindLong(1, record.getSecondTimestamp());
                statement.bindBlob(2, record.getData());
                statement.bindBlob(3, record.getPayload());
                statement.bindLong(4, record.getSourceId());
                // An absent row raises an error, with no insert fallback as in setObject.
                if (statement.executeUpdateDelete() <= 0L) {
                    ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while storing lc message");
                    throw new SessionState(err);
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    @Override
    public void insertRecord(String tableName, LabeledRecord record) throws SessionState {
        synchronized (lock) {
            try {
                ensureOpen();
                // Writes the label to val1 and both blobs to the row whose id is the source id. An
                // absent row raises an error, and no row is created.
                SQLiteStatement statement = database.compileStatement("UPDATE '" + tableName + "' SET val1=?, val5=?, val6=? WHERE id=?");
                statement.bindString(1, record.getLabel());
                statement.bindBlob(2, record.getData());
                statement.bindBlob(3, record.getPayload());
                statement.bindLong(4, record.getSourceId());
                if (statement.executeUpdateDelete() <= 0L) {
                    ErrorInfo err = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while storing processed lc message");
                    throw new SessionState(err);
                }
            } catch (Exception e) {
                ErrorInfo err = toStorageError(e);
                throw new SessionState(err);
            }
        }
    }

    /**
     * The id is bound as text, and SQLite applies numeric affinity when comparing it with the
     * integer id column, so the lookup still matches. The caller must close the returned cursor.
     */
    private Cursor queryById(String tableName, long id, String[] columns) throws SessionState {
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(tableName);
            return builder.query(database, columns, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        } catch (Exception e) {
            ErrorInfo err = toStorageError(e);
            throw new SessionState(err);
        }
    }
}
