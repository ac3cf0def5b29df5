/*
 * Implements the KeyValueStore interface on an Android SQLite database, where each named store is
 * its own table holding an id, a record blob and the numeric or blob columns val0 to val4. Every
 * public operation that touches the database takes a shared lock, checks that a database handle is
 * set, runs one SQL statement or query, and turns any exception into a SessionState. The database
 * handle comes from addListener or removeListener, and one of them must be called before any other
 * operation works. The val1 column serves as a flag: getIntOrDefault sets it on the lowest-id
 * rows, listRecords reads the flagged rows, and getInt deletes them.
 */
package storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import files.Callback2;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.session.SessionState;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import core.ErrorFactory;
import app.telmerex.model.MessageContent;
import app.payload.DualTimestampRecord;
import app.payload.LabeledRecord;
import app.payload.SimpleRecord;
import app.payload.TimedPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Several interface methods do something other than their names suggest, such as creating,
 * emptying or dropping tables, so each method is described below by the SQL it actually runs.
 */
public class SqliteTableStore implements KeyValueStore {
    /**
     * The monitor for every database operation. It is supplied from outside, so other objects that
     * share it are serialised with this store. The private helpers do not lock and depend on their
     * callers already holding it.
     */
    private final Object lock;
    /**
     * Stays null until addListener or removeListener assigns it. Until then, ensureOpen and the
     * private helpers fail with "Unable to open database".
     */
    private SQLiteDatabase db;

    /**
     * Only stores the lock. The store cannot be used until a database handle is assigned.
     */
    public SqliteTableStore(Object objLock) {
        lock = objLock;
    }

    /**
     * Points the store at the helper's primary database, replacing any handle set earlier. It
     * takes no lock, so an operation already in progress keeps the handle it read.
     */
    @Override
    public void addListener(DatabaseHelper dbHelper) {
        db = dbHelper.getPrimaryDatabase();
    }

    /**
     * Starts a transaction in SQLite's IMMEDIATE mode. Statements run through this store are then
     * grouped until commitTransaction or endTransaction closes it.
     */
    @Override
    public void beginTransaction() throws SessionState {

        synchronized(lock) {
            try {
                ensureOpen();
                db.beginTransactionNonExclusive();
            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Calls endTransaction without setTransactionSuccessful first. Android SQLite therefore rolls
     * back everything done since beginTransaction.
     */
    @Override
    public void commitTransaction() throws SessionState {
        synchronized(lock) {
            try {
                ensureOpen();
                db.endTransaction();
            }  catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Marks the open transaction successful and then ends it, so the work done since
     * beginTransaction is written. With no transaction open, the Android calls throw, and that
     * error comes out as a GENERAL_ERROR SessionState.
     */
    @Override
    public void endTransaction() throws SessionState{
        synchronized(lock) {
            try {
                ensureOpen();
                db.setTransactionSuccessful();
                db.endTransaction();
            }  catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    @Override
    public void clearStore()  throws SessionState {

        synchronized(lock) {
            try {

                ensureOpen();
                // enable auto vacuum
                SQLiteStatement stmt = db.compileStatement("PRAGMA auto_vacuum = '1';");
                stmt.execute();

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Upserts the payload's data under its id through upsertRecord: an existing row with that id
     * has its record replaced, otherwise a new row is inserted.
     */
    @Override
    public void putRecord(String tableName,  TimedPayload record) throws SessionState {

        synchronized(lock) {
            try{
                ensureOpen();
                upsertRecord(tableName, record.getId(), record.getData());

            } catch (Exception e){
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }

    }

    /**
     * Returns the rows whose val1 flag is 1, in the order the query gives them, as
     * DualTimestampRecord objects. Each object is built from the integer id, the val4 timestamp
     * and the record blob, plus an empty second blob. An empty table or no flagged rows gives an
     * empty list rather than null.
     */
    @Override
    public List listRecords(String tableName) throws SessionState{

        List recordsList = new ArrayList();

        synchronized(lock) {
            Cursor cursor = null;
            try {

                ensureOpen();
                // The one projection string is placed as-is into the SELECT, so it selects the
                // three columns id, val4 and record. The val4 column exists only in tables created
                // with the "OWPAC" layout in removeRecords.
                cursor = db.query(tableName, new String[]{"id, val4, record"}, "val1=1", null, null, null, null);
                if (cursor.getCount() > 0) {
                    // iterate cursor and populate array to return
                    int keyIndex = cursor.getColumnIndex("id");
                    int timestampIndex = cursor.getColumnIndex("val4");
                    int valueIndex = cursor.getColumnIndex("record");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        int l = cursor.getInt(keyIndex);
                        long timestamp = cursor.getLong(timestampIndex);
                        byte[] blob = cursor.getBlob(valueIndex);
                        // The id is read with getInt, so a text id that is not numeric comes back
                        // as 0 under SQLite's conversion rules.
                        DualTimestampRecord contentWrapper = new DualTimestampRecord(l, timestamp, blob, new byte[0]);

                        recordsList.add(contentWrapper);
                        cursor.moveToNext();
                    }

                    cursor.close();
                    return recordsList;
                } else {
                    // no matching rows
                    cursor.close();
                    return recordsList;
                }
            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


    }


    /**
     * Returns every row of the table as a LabeledRecord holding the integer id, the val1 value
     * read as text, the record blob and an empty second blob. With no rows, it returns an empty
     * list.
     */
    @Override
    public List queryRecords(String tableName) throws SessionState {

        List recordsList = new ArrayList();

        synchronized(lock) {
            Cursor cursor = null;
            try {

                ensureOpen();

                cursor = db.query(tableName, new String[] {"id, val1, record"}, null, null, null, null, null);

                if (cursor.getCount() > 0) {
                    // iterate cursor and populate array to return
                    int keyIndex = cursor.getColumnIndex("id");
                    int labelIndex = cursor.getColumnIndex("val1");
                    int valueIndex = cursor.getColumnIndex("record");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        int l = cursor.getInt(keyIndex);
                        // val1 is created as INTEGER, so getString returns its text form. For
                        // example, a flagged row's value 1 becomes "1".
                        String label = cursor.getString(labelIndex);
                        byte[] blob = cursor.getBlob(valueIndex);
                        LabeledRecord contentWrapper = new LabeledRecord(l,label,blob, new byte[0]);

                        recordsList.add(contentWrapper);
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return recordsList;
    }


    /**
     * Despite its name, this method deletes every row in the table and returns how many were
     * removed. The table itself stays, so a table with 5 rows returns 5 and is then empty.
     */
    @Override
    public int getCount(String tableName) throws SessionState{

        int rowsDeleted = 0;

        synchronized(lock) {

            try {

                ensureOpen();

                String query = "DELETE FROM '" + tableName +"'";

                SQLiteStatement stat = db.compileStatement(query);
                // executeUpdateDelete returns the number of rows changed, so an already empty
                // table returns 0.
                rowsDeleted = stat.executeUpdateDelete();

                return rowsDeleted;

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Despite its name, this method inserts a new row instead of updating one. It stores the
     * record blob and the second timestamp in val4, and leaves id for SQLite to assign.
     */
    @Override
    public void updateRecord(String tableName, DualTimestampRecord record) throws SessionState{


        synchronized(lock) {

            try {

                ensureOpen();

                // Leaving id out works with the "OWPAC" layout, where id is an INTEGER PRIMARY KEY
                // and SQLite therefore assigns the next rowid.
                String query = "INSERT INTO '" + tableName +"' (record, val4) VALUES(?, ?)";

                SQLiteStatement stat = db.compileStatement(query);
                stat.bindBlob(1,record.getData());
                stat.bindLong(2, record.getSecondTimestamp());
                // executeInsert returns -1 when no row was inserted, and that case is reported as
                // "Error while inserting data".
                long newId = stat.executeInsert(); // Insert and return new row's ID

                if (newId == -1) {
                    ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error while inserting data");
                    throw new SessionState(ErrorInfo);
                }

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Method to insert data on a specific table in database
     *
     * @param tableStoreName - String - Name of the store
     * @param insertVal - LabeledRecord - record holding the data and label to be inserted
     * @throws SessionState - Exception with the Library error code will be thrown in case of error
     */
    @Override
    public void insertRecord(String tableStoreName, LabeledRecord insertVal) throws SessionState{

        synchronized(lock) {
            try {

                ensureOpen();

                // Like updateRecord, this leaves id to SQLite but stores the label in val1. A row
                // inserted this way with the label "1" is therefore already flagged for
                // listRecords and getInt.
                String query = "INSERT INTO '" + tableStoreName +"' (record, val1) VALUES(?, ?)";

                SQLiteStatement stat = db.compileStatement(query);
                stat.bindBlob(1,insertVal.getData());
                stat.bindString(2, insertVal.getLabel());
                long newId = stat.executeInsert(); // Insert and return new row's ID

                if (newId == -1) {
                    ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error while inserting data");
                    throw new SessionState(ErrorInfo);
                }

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }

        }
    }


    /**
     * Despite its name, this method creates a table named tableStoreName. If a table with that
     * name already exists, CREATE TABLE fails and the error comes out as a SessionState.
     */
    @Override
    public void removeRecords(String tableStoreName) throws SessionState{

        synchronized(lock) {

            // Only the exact, case-sensitive name "OWPAC" gets the integer-key layout with the
            // val4 column. Any other name, including "owpac", gets the text-key layout.
            boolean isOwpaclist = tableStoreName.equals("OWPAC");

            try {

                ensureOpen();

                // An INTEGER PRIMARY KEY is the rowid, so inserts without an id, as in
                // updateRecord and insertRecord, get increasing ids. That ordering is what
                // getIntOrDefault and loadRecords sort by.
                String createOWPACTable =  "CREATE TABLE '" + tableStoreName + "'(id INTEGER PRIMARY KEY, val0 INTEGER DEFAULT 0, val1 INTEGER DEFAULT 0, val2 BLOB, val3 BLOB, val4 INTEGER DEFAULT 0, record BLOB)";
                // The text-key layout has no val4 column, so listRecords and loadRecords fail on
                // such tables with a GENERAL_ERROR.
                String createMandatoryTable =  "CREATE TABLE '" + tableStoreName + "'(id TEXT PRIMARY KEY, val0 INTEGER DEFAULT 0, val1 INTEGER DEFAULT 0, val2 BLOB, val3 BLOB , record BLOB)";
                String strQuery = (isOwpaclist) ? createOWPACTable : createMandatoryTable;
                SQLiteStatement stmt = db.compileStatement(strQuery);
                stmt.execute();

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Points the store at the helper's secondary database, replacing the primary handle or any
     * other handle, without taking the lock.
     */
    @Override
    public void removeListener(DatabaseHelper dbHelper){
        db=dbHelper.getSecondaryDatabase();
    }

    /**
     * Here the key parameter is the table name and i is a row count. The method sets val1 to 1 on
     * the i rows with the lowest ids and returns how many rows changed.
     */
    @Override
    public int getIntOrDefault(String key, int i) throws SessionState {


        int returnVal = 0;

        synchronized(lock) {
            try {

                ensureOpen();

                // For example, with ids 3, 7 and 9 and i = 2, rows 3 and 7 are flagged and 2 is
                // returned. Rows that were already flagged still count, and with i = 0 nothing
                // changes.
                String strQuery = "UPDATE '" + key + "' set val1=1 WHERE id IN " +
                        "(select id from '" + key + "' ORDER BY id ASC LIMIT ?)";
                SQLiteStatement stmt = db.compileStatement(strQuery);
                stmt.bindLong(1,i);
                returnVal = stmt.executeUpdateDelete();
                return returnVal;

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }

    }

    /**
     * Always fails with a GENERAL_ERROR SessionState and touches no data.
     */
    @Override
    public void setLong(String tableName, long lValue) throws SessionState {

        ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Not Implemented in V2.3");
        throw new SessionState(ErrorInfo);
    }

    /**
     * Deletes the rows whose val1 flag is 1, meaning those marked by getIntOrDefault or inserted
     * with that value, and returns the number removed.
     */
    @Override
    public int getInt(String tableName) throws SessionState{

        int rowsDeleted = 0;

        synchronized(lock) {

            try {

                ensureOpen();

                String strQuery = "DELETE FROM '" + tableName +"" + "' where val1=1";
                SQLiteStatement stat = db.compileStatement(strQuery);
                rowsDeleted = stat.executeUpdateDelete();

                return rowsDeleted;

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Always fails with a GENERAL_ERROR SessionState and touches no data.
     */
    @Override
    public long getLong(String string) throws SessionState {

        ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Not Implemented in V2.3");
        throw new SessionState(ErrorInfo);
    }

    /**
     * Returns the number of rows in the named table.
     */
    @Override
    public int getIntValue(String string) throws SessionState{

        int nCount = 0;
        Cursor cursor = null;

        synchronized(lock) {

            try {

                ensureOpen();
                // A null key makes queryById add no WHERE clause, so the cursor holds every row
                // and getCount is the table's row count.
                cursor = queryById(string, null);
                nCount = cursor.getCount();

                return nCount;

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Always fails with a GENERAL_ERROR SessionState and touches no data.
     */
    @Override
    public long getLongValue(String key) throws SessionState {

        ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Not Implemented in V2.3");
        throw new SessionState(ErrorInfo);
    }

    /**
     * Creates an index on the table named by indexTriple, over the columns in attName. The
     * tableName argument only supplies the second half of the index name.
     */
    @Override
    public void setTriple(String indexTriple, String tableName, String attName) throws SessionState {

        synchronized(lock) {

            try {

                ensureOpen();
                // creating index
                String strQuery = "CREATE INDEX " +indexTriple + "_" + tableName + " on " + indexTriple + " (" + attName + ")";
                SQLiteStatement stmt = db.compileStatement(strQuery);
                stmt.execute();

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Returns every row as a TimedPayload built from its id and record blob, ordered by id from
     * highest to lowest. An empty table gives an empty list.
     */
    @Override
    public ArrayList getListValue(String tableName) throws SessionState {
        Cursor cursor = null;

        ArrayList returnList = new ArrayList();

        synchronized(lock) {

            try {

                ensureOpen();
                // get data from table and return cursor
                cursor = queryAll(tableName);

                if (cursor.getCount() > 0) {
                    // iterate cursor and populate array to return
                    int keyIndex = cursor.getColumnIndex("id");
                    int valueIndex = cursor.getColumnIndex("record");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        // getString also reads integer ids as their text form, so this method
                        // works on both table layouts.
                        String key = cursor.getString(keyIndex);
                        byte[] blob = cursor.getBlob(valueIndex);

                        TimedPayload aRecord = new TimedPayload(key, blob);
                        returnList.add(aRecord);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                else {
                    // no matching rows
                    cursor.close();
                }

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    return returnList;

    }

    /**
     * Returns a cursor over the record column, sorted by id in descending order. If key is
     * non-null, it is limited to rows whose id equals key. The caller must close the cursor.
     */
    private Cursor queryById(String tableStoreName, String key) throws SessionState {


        if (db==null){
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableStoreName);

        // appendWhereEscapeString adds the key as a quoted SQL string literal. A text id matches
        // exactly, while an integer id is compared under SQLite's type affinity rules.
        if (key != null) {
            queryBuilder.appendWhere("id=");
            queryBuilder.appendWhereEscapeString(key);
        }

        // The cursor holds only the record column. findRecord therefore rebuilds the record from
        // the key it was given.
        return queryBuilder.query(db, new String[]{"record"}, null, null, null, null, "id DESC");
    }

    /**
     * Returns a cursor over the id and record columns of every row, highest id first. The caller
     * must close it.
     */
    private Cursor queryAll(String tableStoreName) throws SessionState {

        if (db==null){
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(tableStoreName);

        return queryBuilder.query(db, new String[]{"id, record"}, null, null, null, null, "id DESC");
    }


    /**
     * Despite its name, this method deletes the row whose id equals key. If no row matches, it
     * fails with a SessionState, as set by deleteRecord.
     */
    @Override
    public void setString(String tableName, String key) throws SessionState {


        synchronized(lock) {

            try {

                ensureOpen();
                deleteRecord(tableName, key);

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }

    }


    /**
     * Upserts the message's data under its message id, with the same update-then-insert behaviour
     * as putRecord.
     */
    @Override
    public void setObject(String tableStoreName, MessageContent insertVal) throws SessionState {


        synchronized(lock) {
            try {
                ensureOpen();
                //Get the record content
                upsertRecord(tableStoreName, insertVal.getMessageId(), insertVal.getData());

            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Inserts a row with an explicit text id and record blob. The caller must hold the lock, and
     * an id already in the table makes the insert fail on the primary key.
     */
    private void insertById(String tableStoreName, String key, byte[] content) throws SessionState {

        if (db==null) {
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }

        try {

            String query = "INSERT INTO '" + tableStoreName + "' (id, record) VALUES(?, ?)";

            SQLiteStatement stat = db.compileStatement(query);
            stat.bindString(1, key);
            stat.bindBlob(2, content);
            long newId = stat.executeInsert(); // Insert and return new row's ID

            if (newId == -1) {
                ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error while inserting data");
                throw new SessionState(ErrorInfo);

            }
        } catch (Exception e) {
            ErrorInfo ErrorInfo = translateError(e);
            throw new SessionState(ErrorInfo);
        }
    }

    /**
     * Method to remove an specific record in a table.
     * @param tableName -  String - Name of the store
     * @param key - String - id of the record to be deleted
     * @throws SessionState - Exception with the Library error code will be thrown in case of error

     */
    private void deleteRecord(String tableName, String key) throws SessionState {

        if (db==null) {
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }

        try {
            String query = "DELETE FROM '" + tableName + "' WHERE id=?";

            SQLiteStatement stat = db.compileStatement(query);
            stat.bindString(1, key);
            int numsDeleted = stat.executeUpdateDelete();
            // Zero deleted rows is treated as an error, so deleting a key that is absent fails
            // rather than doing nothing.
            if (!(numsDeleted > 0)) {
                ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error while removing data");
                throw new SessionState(ErrorInfo);
            }

        } catch(Exception e) {
            ErrorInfo ErrorInfo = translateError(e);
            throw new SessionState(ErrorInfo);
        }
    }

    /**
     * Method to insert a new record or update the existing one
     * @param tableName - String - Name of the store
     * @param key       - String
     * @param content   - byte[]
     * @throws SessionState - Exception with the Library error code will be thrown in case of error

     */
    private void upsertRecord(String tableName, String key, byte[] content) throws SessionState {
        if (db==null) {
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }

        // update value for matching key in given table
        try {

            String query = "UPDATE '" + tableName + "' SET record=? WHERE id=?";

            SQLiteStatement stat = db.compileStatement(query);

            stat.bindBlob(1,content);
            stat.bindString(2, key);
            int rowsAffected = stat.executeUpdateDelete();

            // Zero updated rows means no row has this id, so a new row is inserted. Because both
            // statements run under the caller's lock, another thread of this store cannot insert
            // the same id between them.
            if (!(rowsAffected > 0)) {
                // if update was unsuccessful, then insert row
                insertById(tableName, key, content);
            }

        } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
        }



    }

    /**
     * Returns the val4 value of every row as Long objects, in ascending id order, so rows inserted
     * through updateRecord come back in insertion order.
     */
    @Override
    public List loadRecords(String tableName) throws SessionState {
        Cursor cursor = null;

        List returnList = new ArrayList();

        synchronized(lock) {

            try {

                ensureOpen();

                // get data from table and return cursor
                cursor = db.query(tableName, new String[]{"val4"}, null, null, null, null, "id ASC");

                if (cursor.getCount() > 0) {
                    // iterate cursor and populate array to return
                    int valueIndex = cursor.getColumnIndex("val4");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long val4 = cursor.getLong(valueIndex);
                        // The long is autoboxed to a Long before it is added to the raw List.
                        returnList.add(val4);
                        cursor.moveToNext();
                    }

                }
            } catch (Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return returnList;
    }

    /**
     * Returns the record whose id equals key, or null when none exists. A null key makes queryById
     * match all rows, so any table with two or more rows fails with the count error below.
     */
    @Override
    public SimpleRecord findRecord(String tableStoreName, String key) throws SessionState {
        Cursor cursor = null;
        SimpleRecord returnRecord = null;

        synchronized(lock) {

            try {

                ensureOpen();

                cursor = queryById(tableStoreName, key);

                int nCount = cursor.getCount();
                // More than one row for a key is reported as an error, with the count included in
                // the message, rather than one of the rows being chosen.
                if (nCount > 1) {
                    ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error while loading record, more found as expected, count:" + nCount);
                    throw new SessionState(ErrorInfo);
                } else if (nCount == 1) {
                    cursor.moveToFirst();
                    int valueIndex = cursor.getColumnIndex("record");
                    byte[] blob = cursor.getBlob(valueIndex);
                    returnRecord = new SimpleRecord(key, blob);
                    cursor.close();

                } else {
                    // no matching rows
                    cursor.close(); // close cursor
                }
            } catch (final Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return returnRecord;
    }

    /**
     * Despite its name, this method drops the named table together with its rows and indexes. A
     * table that does not exist makes DROP TABLE fail with a SessionState.
     */
    @Override
    public void removeKey(String tableName) throws SessionState {
        synchronized(lock) {
            try{
                ensureOpen();
                String query = "DROP TABLE '" + tableName + "'";
                SQLiteStatement stat = db.compileStatement(query);
                stat.execute();
            } catch (final Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            }
        }
    }

    /**
     * Reports whether the database has an object whose tbl_name equals tableName, that is, whether
     * the table exists.
     */
    @Override
    public boolean containsKey(String tableName) throws SessionState{

        boolean bExist = false;
        Cursor cursor = null;

        synchronized(lock) {
            try{
                ensureOpen();
                // sqlite_master lists the indexes of a table under that table's tbl_name as well.
                // DISTINCT reduces them to one row, and any count above zero means the table
                // exists.
                String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(tableName)});

                if(cursor != null){
                    if(cursor.getCount() > 0)
                    {
                        bExist = true;
                        cursor.close();
                    } else {
                        cursor.close();
                    }
                }

            } catch (final Exception e) {
                ErrorInfo ErrorInfo = translateError(e);
                throw new SessionState(ErrorInfo);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return bExist;
    }

    /**
     * Always fails with a GENERAL_ERROR SessionState and reads no data.
     */
    @Override
    public SimpleRecord findRecordAt(String tablename, int index) throws SessionState{
        ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Not Implemented in V2.3");
        throw new SessionState(ErrorInfo);
    }

    /**
     * Always fails with a GENERAL_ERROR SessionState and ignores both arguments.
     */
    @Override
    public long getLongForType(String key, Callback2 type) throws SessionState {

        ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Not Implemented in V2.3");
        throw new SessionState(ErrorInfo);

    }


    /**
     * Turns any exception into an ErrorInfo that keeps the exception as its cause. A full disk is
     * reported as DEVICE_STORAGE_FULL with "Disk full", and every other failure is reported as
     * GENERAL_ERROR with "Error".
     */
    private ErrorInfo translateError(final Exception e) {
        ErrorInfo ErrorInfo = ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error", e);
        // The general error is built first and replaced only for SQLiteFullException, so only that
        // exception type maps to the storage-full code.
        if(e instanceof SQLiteFullException)
        {
            ErrorInfo = ErrorFactory.createErrorWithCause(ResultCode.DEVICE_STORAGE_FULL, "Disk full", e);
        }

        return ErrorInfo;

    }

    /**
     * Guards against using the store before addListener or removeListener has set the handle. It
     * is called first inside each locked public operation.
     */
    private void ensureOpen() throws SessionState {

        // check for open database
        if (db==null) {
            ErrorInfo ErrorInfo = ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Unable to open database");
            throw new SessionState(ErrorInfo);
        }
    }
}
