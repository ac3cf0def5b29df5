/*
 * Keeps records in SQLite tables that all share one nine-column layout, made by createTable: an
 * integer id key, text columns val0 and val1, integer flags val2 to val4 and blobs val5 to val7.
 * Each call names its table. Most methods run inside synchronized blocks on the lock object given
 * to the constructor, so instances built with the same object serialize their database work.
 * setDatabase must supply a handle first, because checkDatabaseOpen rejects a null one. Records
 * are found either by the val0 text or by the integer id. Deletion takes two steps: rows are
 * flagged in val2, then the flagged rows are removed.
 */
package storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import com.telmerex.mobile.sdk.common.SdkCheckedException;
import com.telmerex.mobile.sdk.exception.ProcessingException;

import java.util.ArrayList;
import java.util.List;

public class SqliteStorage implements RecordStore
{
    /**
     * Stays null until setDatabase is called. checkDatabaseOpen tests this field, and
     * getDatabasePath returns an empty string while it is null.
     */
    private SQLiteDatabase database;
    /**
     * A monitor shared by whoever builds this object. Java monitors are reentrant, so insertRecord
     * and saveRecord can hold it while calling methods that lock it again.
     */
    private final Object lock;

    @Override
    public void setDatabase(SQLiteDatabase sqLiteDatabase)
    {
        // Sets the handle without taking the lock. A call made with another handle simply replaces
        // the stored one.
        this.database = sqLiteDatabase;
    }

    @Override
    public void disableBusyTimeout() throws ProcessingException
    {
        // Runs without the lock, unlike most methods here. A null handle raises
        // ProcessingException directly rather than through checkDatabaseOpen.
        if (this.database != null)
        {
            // With a zero timeout, a locked database fails at once with SQLITE_BUSY instead of
            // waiting. The pragma runs only once its cursor is moved, so the cursor is stepped
            // before it is closed.
            Cursor cursor = this.database.rawQuery("PRAGMA busy_timeout = 0;", null);
            cursor.moveToFirst();
            cursor.close();
        }
        else
        {
            throw new ProcessingException("Unable to disable busy timeout");
        }
    }

    @Override
    public void deleteMarkedRecords(String tableName)
            throws ProcessingException
    {
        // deleteMarked takes the lock itself. It removes the rows that markRecordDeleted flagged
        // in this table.
        deleteMarked(tableName);
    }

    @Override
    public void commitTransaction() throws ProcessingException
    {
        // On Android a transaction belongs to the thread that began it, so this must follow
        // beginTransaction on the same thread. setTransactionSuccessful is needed before
        // endTransaction; without it the work would be rolled back.
        synchronized (this.lock)
        {
            checkDatabaseOpen();
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }

    /**
     * The lock object decides which instances exclude each other. No database is attached yet, so
     * every guarded method throws until setDatabase runs.
     */
    public SqliteStorage(Object lock)
    {
        this.lock = lock;
    }

    @Override
    public String getDatabasePath()
    {
        // Returns the path of the database it is attached to. Reports an empty string when there
        // is no handle instead of throwing.
        if (this.database != null)
        {
            return this.database.getPath();
        }

        return "";
    }

    @Override
    public void deleteAllRecords(String tableName)
            throws ProcessingException
    {
        // Removes every row but keeps the table. An empty table is not an error. A failure from
        // checkDatabaseOpen is wrapped too, because it is thrown inside the try block.
        synchronized (this.lock)
        {
            try
            {
                checkDatabaseOpen();

                // The table name sits in single quotes, which SQLite accepts as an identifier in
                // this position.
                String delete = "DELETE FROM '" + tableName + "'";
                SQLiteStatement statement = this.database.compileStatement(delete);
                try
                {
                    statement.execute();
                }
                finally
                {
                    statement.close();
                }
            } catch (Exception e) {
                throw new ProcessingException("Error while deleting data", e);
            }
        }
    }

    /**
     * Inserts a row holding only val0 and val1 and returns the id SQLite gives it. Because id is
     * an INTEGER PRIMARY KEY, it takes the new rowid. The other columns get their defaults, so
     * val2 starts at 0 (not marked deleted). Callers reach this through insertRecord, which first
     * checks that val0 is not already stored.
     */
    private long insertRecord2(String tableName, ProjectFileName filename0, ProjectFileName filename1)
            throws ProcessingException
    {
        try
        {

            SQLiteStatement statement = null;

            // Both filenames are read before the lock is taken. A SdkCheckedException from this
            // try block is turned into ProcessingException by the outer catch.
            String filename0String = filename0.getFilename();
            String filename1String = filename1.getFilename();

            long res;
            synchronized (this.lock)
            {
                try
                {
                    checkDatabaseOpen();
                    String insert = "INSERT INTO " + tableName + " (val0, val1) VALUES(?, ?)";
                    statement = this.database.compileStatement(insert);
                    statement.bindString(1, filename0String);
                    statement.bindString(2, filename1String);
                    // executeInsert returns the new rowid, or -1 if the row was not inserted. The
                    // ProcessingException thrown for -1 is caught just below and wrapped once
                    // more.
                    res = statement.executeInsert();
                    if (res == -1L)
                    {
                        throw new ProcessingException("Error while inserting data");
                    }
                } catch (Exception e) {
                    throw new ProcessingException("Error while inserting data", e);
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
            // Returns the rowid of the row just inserted. insertRecord hands it back to its
            // caller.
            return res;
        }
        catch (SdkCheckedException e)
        {
            throw new ProcessingException(e);
        }
    }

    /**
     * Rewrites the key of every row whose id equals oldId. Both ids are bound as strings. The
     * INTEGER PRIMARY KEY column's affinity turns numeric text into integers, so oldId "7" matches
     * the row with id 7. refTable is not read.
     */
    @Override
    public void renameRecordId(String refTable, String table, String oldId, String newId)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String update = "UPDATE " + table + " SET id=? where id=?";
                statement = this.database.compileStatement(update);
                statement.bindString(1, newId);
                statement.bindString(2, oldId);

                long res = statement.executeUpdateDelete();

                // executeUpdateDelete returns the number of rows changed. Zero matches therefore
                // pass without error, and only -1 is raised.
                if (res == -1L)
                {
                    throw new ProcessingException("Error while updating data");
                }
            } catch (Exception e) {
                throw new ProcessingException("Error while inserting data", e);
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Overwrites the data and payload of the row whose id equals the packet's source id. If no row
     * has that id, nothing changes and no error is raised. updateRecord throws in that case
     * instead, and saveRecord inserts a row.
     */
    @Override
    public void putRecord(String tableName, TransferPacket record)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String update = "UPDATE " + tableName + "  SET val5=?, val6=? where id=?";
                statement = this.database.compileStatement(update);
                statement.bindBlob(1, record.getData());
                statement.bindBlob(2, record.getPayload());
                statement.bindLong(3, record.getSourceId());

                long res = statement.executeUpdateDelete();
                if (res == -1L)
                {
                    throw new ProcessingException("Error while inserting data");
                }
            } catch (Exception e) {
                throw new ProcessingException("Error while inserting data", e);
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Inserts a row with an explicit id plus the data and payload. val0 and val1 stay NULL, and
     * val2 stays 0. If the id already exists, the primary key rejects the insert, and the
     * resulting exception is wrapped. The only caller is saveRecord, which already holds the lock,
     * so this nested synchronized block re-enters it.
     */
    private void insertBlobRecord(String tableName, MessageContent content)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String insert = "INSERT INTO '" + tableName + "' (id, val5, val6) VALUES(?, ?, ?)";
                statement = this.database.compileStatement(insert);
                statement.bindLong(1, content.getSourceId());
                statement.bindBlob(2, content.getData());
                statement.bindBlob(3, content.getPayload());
                long res = statement.executeInsert();
                if (res == -1L)
                {
                    throw new ProcessingException("Error while inserting data");
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while inserting data", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Finds the single row whose val0 equals the filename and rebuilds a TransferPacket from it.
     * No match returns null. Two or more matches, or any other failure, end in
     * ProcessingException.
     */
    @Override
    public TransferPacket getRecord(String tableName, ProjectFileName filename)
            throws ProcessingException
    {
        Cursor cursor = null;
        synchronized (this.lock)
        {
            try
            {
                checkDatabaseOpen();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(tableName);
                String selection = "val0" + "=?";
                String[] selectionArgs = {filename.getFilename()};
                // Only the four columns the packet needs are fetched. The filename is bound as a
                // parameter and not spliced into the selection.
                cursor = qb.query(this.database, new String[] { "id", "val1", "val5", "val6" }, selection, selectionArgs, null, null, null);
                int count = cursor.getCount();
                // The exception thrown for duplicates is caught below and replaced by one with a
                // general message.
                if (count > 1)
                {
                    throw new ProcessingException("Error while loading record, more found as expected, count:" + count);
                }
                if (count == 1)
                {
                    cursor.moveToFirst();
                    int idColumn = cursor.getColumnIndex("id");
                    int filename1Column = cursor.getColumnIndex("val1");
                    int dataColumn = cursor.getColumnIndex("val5");
                    int payloadColumn = cursor.getColumnIndex("val6");

                    // The id is read as an int here. loadRecordByIndex reads it as a long.
                    int dbId = cursor.getInt(idColumn);

                    String filename1String = cursor.getString(filename1Column);
                    byte[] data = cursor.getBlob(dataColumn);
                    byte[] payload = cursor.getBlob(payloadColumn);

                    ProjectFileName filename1 = null;
                    // val1 may be NULL, for example on rows created by insertBlobRecord. The
                    // second filename is then left null instead of being parsed.
                    if (filename1String != null) {
                        filename1 = ProjectFileName.fromFilename(filename1String);
                    }
                    // The caller's filename is reused as the first name. The query guarantees it
                    // equals val0.
                    return new TransferPacket(dbId, data, filename, filename1, payload);
                }
            } catch (Exception e) {
                throw new ProcessingException("Error while loading record");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when the query found no row.
        return null;
    }

    /**
     * Tests only that a handle has been set. It does not look at whether the connection is open.
     */
    private void checkDatabaseOpen()
            throws ProcessingException
    {
        if (this.database == null) {
            throw new ProcessingException("Unable to open database");
        }
    }

    /**
     * Flags for later deletion every row that names the filename in either val0 or val1. For "a",
     * the rows ("a","b") and ("c","a") are both flagged. The rows stay in place until
     * deleteMarkedRecords runs.
     */
    @Override
    public void markRecordDeleted(String tableName, ProjectFileName filename)
            throws ProcessingException
    {
        try
        {
            // Fails early, before the filename is read and before the lock is taken.
            // markRecordsDeleted checks the handle again under the lock.
            checkDatabaseOpen();

            String filenameString = filename.getFilename();
            markRecordsDeleted(tableName, filenameString, filenameString);
        }
        catch (SdkCheckedException e)
        {
            throw new ProcessingException(e);
        }
    }

    /**
     * Sets the val2 flag to 1 on matching rows and leaves the other columns as they are. The WHERE
     * clause uses OR, so one call can flag several rows.
     */
    private void markRecordsDeleted(String tableName, String filename0, String filename1)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String update = "UPDATE '" + tableName + "' SET val2=1 WHERE val0=? OR val1=?";
                statement = this.database.compileStatement(update);
                statement.bindString(1, filename0);
                statement.bindString(2, filename1);

                int res = statement.executeUpdateDelete();

                // Matching no row counts as an error. The exception is caught below, and the outer
                // message then adds its text.
                if (res <= 0)
                {
                    throw new ProcessingException("Error while mark records as deleted, no records found");
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while mark records as deleted " + e.getLocalizedMessage(), e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Removes every row whose val2 is 1. If none is flagged, the statement succeeds and changes
     * nothing.
     */
    private void deleteMarked(String tableName)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String delete = "DELETE FROM '" + tableName + "' WHERE val2=1";
                statement = this.database.compileStatement(delete);
                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while delete marked records" + e.getLocalizedMessage(), e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Takes no lock itself. Its caller, loadRecordByIndex, already holds it. The caller owns the
     * returned cursor and must close it. gid is passed as text and is matched as an integer
     * through the id column's affinity.
     */
    private Cursor queryRecordById(String tableName, int gid, String[] columns)
            throws ProcessingException
    {
        if (this.database == null) {
            throw new ProcessingException("Unable to open database");
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        String selection = "id" + "=?";
        String[] selectionArgs = { String.valueOf(gid) };
        String having = null;
        String order = null;
        String group = null;
        Cursor cursor = qb.query(this.database, columns, selection, selectionArgs, group, having, order);

        return cursor;
    }

    @Override
    public SimplePacket loadRecord(String tableName, String filename)
            throws ProcessingException
    {
        throw new ProcessingException("Not Implemented in V2.4");
    }

    /**
     * Update-or-insert by id. The row's data and payload are overwritten, and if no row has that
     * id, insertBlobRecord creates one. For source id 42 with no such row, the update changes 0
     * rows, and a row with id 42 is inserted, its val0 and val1 left NULL.
     */
    @Override
    public void saveRecord(String tableName, MessageContent mci2)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String update = "UPDATE '" + tableName + "' SET val5=?, val6=? WHERE id=?";
                statement = this.database.compileStatement(update);
                statement.bindBlob(1, mci2.getData());
                statement.bindBlob(2, mci2.getPayload());
                statement.bindLong(3, mci2.getSourceId());

                int res = statement.executeUpdateDelete();
                if (res <= 0)
                {
                    // Runs while this method still holds the lock and its own statement is still
                    // open. A failure here is wrapped a second time by the catch below.
                    insertBlobRecord(tableName, mci2);
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while updating data " + e.getLocalizedMessage(), e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Fetches the row whose id equals gid as a SimplePacket of id, data and payload. No match
     * returns null. Duplicates or failures raise ProcessingException with a general message.
     */
    @Override
    public SimplePacket loadRecordByIndex(String tableName, int gid)
            throws ProcessingException
    {
        Cursor cursor = null;
        synchronized (this.lock)
        {
            try
            {
                checkDatabaseOpen();
                // The array has one element naming three columns. The query builder writes it
                // straight into the select list, so getColumnIndex finds all three names.
                cursor = queryRecordById(tableName, gid, new String[] { "id, val5, val6" });
                int count = cursor.getCount();
                if (count > 1)
                {
                    throw new ProcessingException("Error while loading record, more found as expected, count:" + count);
                }
                if (count == 1)
                {
                    cursor.moveToFirst();
                    int idColumn = cursor.getColumnIndex("id");
                    int dataColumn = cursor.getColumnIndex("val5");
                    int payloadColumn = cursor.getColumnIndex("val6");

                    long dbId = cursor.getLong(idColumn);

                    byte[] data = cursor.getBlob(dataColumn);
                    byte[] payload = cursor.getBlob(payloadColumn);

                    return new SimplePacket(dbId, data, payload);
                }
            } catch (Exception e) {
                throw new ProcessingException("Error while loading record");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    // Returns the id of the record already stored for filename0, or inserts a new one.
    @Override
    public long insertRecord(String tableName, ProjectFileName filename0, ProjectFileName filename1)
            throws ProcessingException
    {
        // A null first filename is rejected before the lock is taken, since getRecord would need
        // its text.
        if (filename0 == null) {
            throw new ProcessingException("Filename is null");
        }
        // The lock is held across both the lookup and the insert. Another caller sharing the lock
        // therefore cannot add the same val0 between the two steps.
        synchronized (this.lock)
        {
            TransferPacket mci = getRecord(tableName, filename0);
            if (mci != null) {
                return mci.getSourceId();
            }
            return insertRecord2(tableName, filename0, filename1);
        }
    }

    /**
     * Asks sqlite_master for a table with this name, bound as a parameter. The unqualified
     * sqlite_master belongs to the main database, so tables in attached databases are not found.
     */
    @Override
    public boolean hasTable(String tableName) throws ProcessingException
    {
        Cursor c = null;
        synchronized (this.lock)
        {
            try
            {
                checkDatabaseOpen();
                c = this.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });
                if (c != null) {
                    return c.getCount() > 0;
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("error while check database", e);
            }
            finally
            {
                if (c != null) {
                    c.close();
                }
            }
        }
        // Reached only if rawQuery gave back no cursor.
        return false;
    }

    /**
     * Builds the fixed layout the other methods rely on. val0 and val1 hold names, val2 is the
     * deletion flag with 0 as the default, and val5 and val6 hold data and payload. The statement
     * has no IF NOT EXISTS, so creating a table that already exists fails and is wrapped. hasTable
     * can be used to check first.
     */
    @Override
    public void createTable(String tableName) throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String create = "CREATE TABLE '" + tableName + "' (id INTEGER PRIMARY KEY, val0 TEXT DEFAULT NULL, val1 TEXT DEFAULT NULL, val2 INTEGER DEFAULT 0, val3 INTEGER DEFAULT 0, val4 INTEGER DEFAULT 0, val5 BLOB DEFAULT NULL, val6 BLOB DEFAULT NULL, val7 BLOB DEFAULT NULL)";
                statement = this.database.compileStatement(create);
                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("error while create database table", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Removes the table and all its rows. A missing table makes SQLite fail, and the error is
     * wrapped.
     */
    @Override
    public void dropTable(String tableName)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String create = "DROP TABLE '" + tableName + "'";
                statement = this.database.compileStatement(create);
                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("error while create database table", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    @Override
    public void createMarkedTable(String tableName)
            throws ProcessingException
    {
        // Marked tables get exactly the same layout as ordinary ones. The val2 flag column is
        // already part of it.
        createTable(tableName);
    }

    /**
     * A strict update by id. If no row matches, ProcessingException is thrown rather than
     * inserting a row as saveRecord does.
     */
    @Override
    public void updateRecord(String tableName, TransferPacket mci2)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String update = "UPDATE '" + tableName + "' SET val5=?, val6=? WHERE id=?";
                statement = this.database.compileStatement(update);
                statement.bindBlob(1, mci2.getData());
                statement.bindBlob(2, mci2.getPayload());
                statement.bindLong(3, mci2.getSourceId());

                // The count of rows changed. Zero means the source id is absent.
                int res = statement.executeUpdateDelete();
                if (res <= 0)
                {
                    throw new ProcessingException("No rows modified");
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while updating data " + e.getLocalizedMessage(), e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Compiles and runs the caller's SQL text as is, under the lock. No result is read back.
     */
    @Override
    public void migrateData(String sqlCommand)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                statement = this.database.compileStatement(sqlCommand);
                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("unable to migrate data", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Returns the val0 names of rows whose val0 equals val1, such as a row ("x","x"). Rows with
     * NULL in either column are left out, because NULL=NULL is not true in SQL. If nothing
     * matches, the list is empty.
     */
    @Override
    public List listChildRecordIds(String tableName)
            throws ProcessingException
    {
        List<String> ids = new ArrayList<String>();
        synchronized (this.lock)
        {
            Cursor cursor = null;
            try
            {
                checkDatabaseOpen();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(tableName);

                cursor = qb.query(this.database, new String[] { "val0" }, "val0=val1", null, null, null, null);

                int count = cursor.getCount();
                if (count > 0)
                {
                    int columnIndex = cursor.getColumnIndex("val0");
                    cursor.moveToFirst();
                    // Walks the cursor from the first row until it passes the last, adding one
                    // string per row.
                    while (!cursor.isAfterLast())
                    {
                        ids.add(cursor.getString(columnIndex));
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while loading records", e);
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ids;
    }

    /**
     * Lists the id of every row as a string. For example, getString turns the integer 42 into
     * "42". The query has no ORDER BY, so the order is whatever SQLite returns. An empty table
     * gives an empty list.
     */
    @Override
    public List listRecordIds(String tableName)
            throws ProcessingException
    {
        List<String> ids = new ArrayList<String>();
        synchronized (this.lock)
        {
            Cursor cursor = null;
            try
            {
                checkDatabaseOpen();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(tableName);

                cursor = qb.query(this.database, new String[] { "id" }, null, null, null, null, null);

                int count = cursor.getCount();
                if (count > 0)
                {
                    int columnIndex = cursor.getColumnIndex("id");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        ids.add(cursor.getString(columnIndex));
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while loading records", e);
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ids;
    }

    /**
     * Makes another database file reachable under alias, so its tables can be named alias.table.
     * The path goes in as a quoted string literal and the alias as a bare identifier. SQLite
     * refuses ATTACH inside an open transaction.
     */
    @Override
    public void attachDatabase(String databasePath, String alias)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String q = "ATTACH DATABASE '" + databasePath + "' AS " + alias;
                statement = this.database.compileStatement(q);

                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("unable to attach database", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Undoes attachDatabase for the same alias. SQLite likewise refuses DETACH while a transaction
     * is open.
     */
    @Override
    public void detachDatabase(String alias) throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String q = "DETACH DATABASE " + alias;
                statement = this.database.compileStatement(q);

                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("unable to detach database", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Names the index from the table and column arguments, but indexes the expression in the third
     * argument. For example, ("t","name","val0") becomes CREATE INDEX t_name ON t(val0). Creating
     * an index whose name already exists fails and is wrapped.
     */
    @Override
    public void createIndex(String tableName, String column, String tableColumnrForIndex)
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String create = "CREATE INDEX " + tableName + "_" + column + " ON " + tableName + "("+ tableColumnrForIndex +")";
                statement = this.database.compileStatement(create);
                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("Error while create index", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Value 1 is SQLite's FULL mode. SQLite applies a change to this setting only before any table
     * is created, or after a VACUUM. This call should therefore come before createTable.
     */
    @Override
    public void enableAutoVacuum() throws ProcessingException
    {
        synchronized (this.lock)
        {
            SQLiteStatement statement = null;
            try
            {
                checkDatabaseOpen();
                String q = "PRAGMA auto_vacuum = '1';";
                statement = this.database.compileStatement(q);

                statement.execute();
            }
            catch (Exception e)
            {
                throw new ProcessingException("unable to set auto_vacuum", e);
            }
            finally
            {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * On Android the non-exclusive form starts an IMMEDIATE transaction. The lock is held only
     * during this call, not for the whole transaction. Finish with commitTransaction or
     * endTransaction on the same thread.
     */
    @Override
    public void beginTransaction()
            throws ProcessingException
    {
        synchronized (this.lock)
        {
            checkDatabaseOpen();
            this.database.beginTransactionNonExclusive();
        }
    }

    /**
     * Ends the transaction without marking it successful, so its changes are rolled back unless
     * setTransactionSuccessful already ran on this thread.
     */
    @Override
    public void endTransaction() throws ProcessingException
    {
        synchronized (this.lock)
        {
            checkDatabaseOpen();
            this.database.endTransaction();
        }
    }
}
