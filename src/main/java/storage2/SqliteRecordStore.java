/*
 * Implements RecordStore over a single SQLiteDatabase supplied through setDatabase, turning each
 * call into one SQL statement or query. Nearly every method runs inside synchronized on the lock
 * passed to the constructor, checks that a database is set, compiles its statement, and closes the
 * statement or cursor in finally, wrapping any failure in ProcessingException. Table names are
 * concatenated into the SQL text, since placeholders cannot stand for identifiers, while ids and
 * blobs are bound as parameters. Deletion on marked tables takes two steps: markRecordDeleted sets
 * val4 to 1, and deleteMarkedRecords later removes those rows.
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

public class SqliteRecordStore implements RecordStore {
	/**
	 * Monitor for all database work; handing the same object to several stores serializes them
	 * against each other, and because Java monitors are reentrant, saveRecord can call
	 * insertRecordInternal while it already holds this lock.
	 */
	private final Object lock;
	/**
	 * Null until setDatabase is called; checkDatabaseOpen turns that state into a
	 * ProcessingException rather than a NullPointerException.
	 */
	private SQLiteDatabase database;
	  /**
	   * May be called again to point the store at another database; getDatabasePath and every
	   * later statement follow the current handle.
	   */
	  @Override
	  public void setDatabase(final SQLiteDatabase database) {
	        this.database = database;
	    }
	@Override
	public void disableBusyTimeout() throws ProcessingException {
		if(database == null) {
			throw new ProcessingException("Unable to disable busy timeout");
		}
		final Cursor rawQuery = database.rawQuery("PRAGMA busy_timeout = 0;", (String[])null);
		if(rawQuery != null) {
			rawQuery.moveToFirst();
			rawQuery.close();
		}
	}
	@Override
	public void deleteMarkedRecords(String dbTableName) throws ProcessingException {
		this.deleteMarked(dbTableName);	
	}

	/**
	 * Marks the open transaction successful and ends it in one call, so everything done since
	 * beginTransaction is committed; with no transaction open, the IllegalStateException from
	 * SQLiteDatabase escapes without being wrapped.
	 */
	@Override
	public void commitTransaction() throws ProcessingException {
        synchronized (this.lock) {
            this.checkDatabaseOpen();
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
	}
	/**
	 * Returns the empty string, not null, when no database has been set.
	 */
	@Override
	public String getDatabasePath() {
	    if (this.database != null) {
	        return this.database.getPath();
	    }
	    return "";
	}
	@Override
	public void deleteAllRecords(String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                (compileStatement = this.database.compileStatement("DELETE FROM '" + dbTableName + "'")).execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while deleting data", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	/**
	 * The lock is fixed for the life of the store, while the database arrives later through
	 * setDatabase.
	 */
	public SqliteRecordStore(Object lock) {
		this.lock = lock;
	}
	/**
	 * Plain insert of only id and record, leaving the other columns at their defaults; a duplicate
	 * id violates the primary key and surfaces as ProcessingException. Used by saveRecord when its
	 * update changes no row.
	 */
	private void insertRecordInternal(final String dbTableName, final String s, final byte[] array) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("INSERT INTO '" + dbTableName + "' (id, record) VALUES(?, ?)");
                compileStatement.bindString(1, s);
                compileStatement.bindBlob(2, array);
                // executeInsert returns the new rowid, or -1 when no row was inserted.
                if (compileStatement.executeInsert() == -1L) {
                    throw new ProcessingException("Error while inserting data");
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while inserting data", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
    }
	// Flags the record with the given id and all records belonging to the given main file as deleted (val4=1)
	private void markRecordDeletedInternal(final String dbTableName, final String s, final String s2) throws ProcessingException {
        // The "no records found" exception raised when nothing matches is itself caught below and
        // wrapped once more. The update count can cover several rows: with rows a (mainfile a) and
        // b (mainfile a), the id a matches both, and the statement reports 2.
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("UPDATE '" + dbTableName + "' SET val4=1 WHERE id=? OR mainfile=?");
                compileStatement.bindString(1, s);
                compileStatement.bindString(2, s2);
                if (compileStatement.executeUpdateDelete() <= 0) {
                    throw new ProcessingException("Error while mark records as deleted, no records found");
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while mark records as deleted " + ex.getLocalizedMessage(), ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
    }
	/**
	 * Only tests for a null handle; a non-null handle that has been closed passes here and fails
	 * later inside the statement.
	 */
	private void checkDatabaseOpen() throws ProcessingException {
				if(database == null) {
					throw new ProcessingException("Unable to open database");
				}
		
	}
	/**
	 * Second step of deletion: removes every row whose val4 is 1, regardless of mainfile; on a
	 * table from createTable, which has no val4 column, compilation fails and is reported as
	 * ProcessingException.
	 */
	private void deleteMarked(String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("DELETE FROM '" + dbTableName + "' WHERE val4=1");
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while delete marked records" + ex.getLocalizedMessage(), ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
    }
	/**
	 * Takes no lock itself and is only called from loadRecord, which already holds it. With an id,
	 * appendWhereEscapeString adds it as a quoted SQL literal, so a'b becomes id='a''b'; with a
	 * null id no WHERE clause is added and every row is returned.
	 */
	private Cursor queryRecords(final String tableName, final String id, final String[] columns) throws ProcessingException {
        if (this.database == null) {
            throw new ProcessingException("Unable to open database");
        }
        final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(tableName);
        if (id != null) {
            sqLiteQueryBuilder.appendWhere("id=");
            sqLiteQueryBuilder.appendWhereEscapeString(id);
        }
        return sqLiteQueryBuilder.query(this.database, columns, (String)null, (String[])null, (String)null, (String)null, (String)null);
    }
	@Override
	public void enableAutoVacuum() throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                (compileStatement = this.database.compileStatement("PRAGMA auto_vacuum = '1';")).execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("unable to set auto_vacuum", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void beginTransaction() throws ProcessingException {
        synchronized (this.lock) {
            this.checkDatabaseOpen();
            this.database.beginTransactionNonExclusive();
        }
	}

	@Override
	public SimplePacket loadRecord(String dbTableName, String messageId) throws ProcessingException {
        synchronized (this.lock) {
            SimplePacket simplePacket = null;
            Cursor cursor = null;
            try {
                this.checkDatabaseOpen();
                cursor = this.queryRecords(dbTableName, messageId, new String[] { "record" });
                final int count = cursor.getCount();
                if (count > 1) {
                    throw new ProcessingException("Error while loading record, more found as expected, count:" + count);
                }
                if (count == 1) {
                    cursor.moveToFirst();
                    simplePacket = new SimplePacket(messageId, cursor.getBlob(cursor.getColumnIndex("record")));
                }
            }
            catch (Exception ex) {
                // Any failure here, including the duplicate-count error above, is replaced by this
                // message and its cause is dropped.
                throw new ProcessingException("Error while loading record");
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return simplePacket;
        }
	}

	@Override
	public void endTransaction() throws ProcessingException {
        synchronized (this.lock) {
            this.checkDatabaseOpen();
            this.database.endTransaction();
        }
	}

	@Override
	public long insertRecord(String databaseTableName,
			ProjectFileName messageId, ProjectFileName mainFile)
			throws ProcessingException {
		throw new ProcessingException("Not Implemented in V2.3");
	}

	@Override
	public void migrateData(String sql) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                (compileStatement = this.database.compileStatement(sql)).execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("unable to migrate data", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void updateRecord(String dbTableName, TransferPacket transmission)
			throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("UPDATE '" + dbTableName + "' SET record=? WHERE id=?");
                compileStatement.bindBlob(1, transmission.getData());
                compileStatement.bindString(2, transmission.getMessageId());
                if (compileStatement.executeUpdateDelete() <= 0) {
                    throw new ProcessingException("No rows modified");
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while updating data " + ex.getLocalizedMessage(), ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public boolean hasTable(String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            Cursor cursor = null;
            try {
                this.checkDatabaseOpen();
                cursor = this.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { dbTableName });
                return cursor != null && cursor.getCount() > 0;
            }
            catch (Exception ex) {
                throw new ProcessingException("error while check if database table is existing", ex);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
	}

	@Override
	public void detachDatabase(final String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                final String string = "DETACH DATABASE " + dbTableName;
                compileStatement = this.database.compileStatement(string);
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("unable to detach database", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void createIndex(final String dbTableName, String indexName, String column)
			throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                final StringBuilder sb = new StringBuilder();
                final String string = sb.append("CREATE INDEX ").append(dbTableName).append("_").append(indexName).append(" ON ").append(dbTableName).append("(").append(column).append(")").toString();
                (compileStatement = this.database.compileStatement(string)).execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while create index", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void createTable(final String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("CREATE TABLE '" + dbTableName + "' (id TEXT PRIMARY KEY, val0 INTEGER DEFAULT 0, val1 INTEGER DEFAULT 0, val2 BLOB, val3 BLOB , record BLOB)");
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("error while create database table", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void saveRecord(String dbTableName, MessageContent message)
			throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("UPDATE '" + dbTableName + "' SET record=? WHERE id=?");
                compileStatement.bindBlob(1, message.getData());
                compileStatement.bindString(2, message.getMessageId());
                if (compileStatement.executeUpdateDelete() <= 0) {
                    this.insertRecordInternal(dbTableName, message.getMessageId(), message.getData());
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while updating data " + ex.getLocalizedMessage(), ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public List listChildRecordIds(String dbTableName)
			throws ProcessingException {
        synchronized (this.lock) {
            final ArrayList<String> list = new ArrayList<String>();
            Cursor cursor = null;
            try {
                this.checkDatabaseOpen();
                final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
                sqLiteQueryBuilder.setTables(dbTableName);
                sqLiteQueryBuilder.appendWhere("id=mainfile");
                cursor = sqLiteQueryBuilder.query(this.database, new String[] { "id" }, (String)null, (String[])null, (String)null, (String)null, (String)null);
                if (cursor.getCount() > 0) {
                    final int columnIndex = cursor.getColumnIndex("id");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(columnIndex));
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while loading records", ex);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
	}

	@Override
	public void dropTable(final String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("DROP TABLE '" + dbTableName + "'");
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("error while create database table", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void attachDatabase(final String databasePath, final String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                final String string = "ATTACH DATABASE '" + databasePath + "' AS " + dbTableName;
                compileStatement = this.database.compileStatement(string);
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("unable to attach database", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public void createMarkedTable(String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("CREATE TABLE '" + dbTableName + "' (id TEXT PRIMARY KEY, val0 INTEGER DEFAULT 0, val1 INTEGER DEFAULT 0, val2 BLOB, val3 BLOB , val4 INTEGER DEFAULT 0, record BLOB, mainfile TEXT DEFAULT NULL)");
                compileStatement.execute();
            }
            catch (Exception ex) {
                throw new ProcessingException("error while create database table", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
	}

	@Override
	public List listRecordIds(String dbTableName) throws ProcessingException {
        synchronized (this.lock) {
            final ArrayList<String> list = new ArrayList<String>();
            Cursor cursor = null;
            try {
                this.checkDatabaseOpen();
                final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
                sqLiteQueryBuilder.setTables(dbTableName);
                cursor = sqLiteQueryBuilder.query(this.database, new String[] { "id" }, (String)null, (String[])null, (String)null, (String)null, (String)null);
                if (cursor.getCount() > 0) {
                    final int columnIndex = cursor.getColumnIndex("id");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        list.add(cursor.getString(columnIndex));
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while loading records", ex);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
	}

	@Override
	public SimplePacket loadRecordByIndex(String databaseTableName,
			int messageIndex) throws ProcessingException {
		throw new ProcessingException("Not Implemented in V2.3");
	}

	@Override
	public void renameRecordId(String dbTableName, String databaseTableName,
			String currentId, String newId) throws ProcessingException {
        synchronized (this.lock) {
            SQLiteStatement compileStatement = null;
            try {
                this.checkDatabaseOpen();
                compileStatement = this.database.compileStatement("UPDATE " + databaseTableName + " SET id=? where id=?");
                compileStatement.bindString(1, newId);
                compileStatement.bindString(2, currentId);
                if (compileStatement.executeUpdateDelete() == -1L) {
                    throw new ProcessingException("Error while updating data");
                }
            }
            catch (Exception ex) {
                throw new ProcessingException("Error while inserting data", ex);
            }
            finally {
                if (compileStatement != null) {
                    compileStatement.close();
                }
            }
        }
		
	}

	@Override
	public void putRecord(String dbTableName, TransferPacket transmission)
			throws ProcessingException {
        try {
            // These getters run before the lock is taken; a SdkCheckedException they raise is
            // caught by the outer handler and wrapped.
            final String messageId = transmission.getMessageId();
            final String filename = transmission.getSecondary().getFilename();
            synchronized (this.lock) {
                SQLiteStatement compileStatement = null;
                try {
                    this.checkDatabaseOpen();
                    compileStatement = this.database.compileStatement("INSERT OR REPLACE INTO " + dbTableName + " (id, record, mainfile) VALUES(?, ?, ?)");
                    compileStatement.bindString(1, messageId);
                    compileStatement.bindBlob(2, transmission.getData());
                    compileStatement.bindString(3, filename);
                    if (compileStatement.executeInsert() == -1L) {
                        throw new ProcessingException("Error while inserting data");
                    }
                }
                catch (Exception ex) {
                    throw new ProcessingException("Error while inserting data", ex);
                }
                finally {
                    if (compileStatement != null) {
                        compileStatement.close();
                    }
                }
            }
        }
        catch (SdkCheckedException ex) {
            throw new ProcessingException(ex);
        }
	}

	@Override
	public TransferPacket getRecord(final String dbTableName, final ProjectFileName id) throws ProcessingException {
        synchronized (this.lock) {
            ProjectFileName primary = null;
            Cursor cursor = null;
            try {
                this.checkDatabaseOpen();
                cursor = this.database.rawQuery("SELECT record, mainfile FROM " + dbTableName + " WHERE id=?", new String[] { id.getFilename() });
                final int count = cursor.getCount();
                if (count > 1) {
                    throw new ProcessingException("Error while loading record, more found as expected, count:" + count);
                }
                if (count != 1) {
                    return null;
                }
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("record");
                final String string = cursor.getString(cursor.getColumnIndex("mainfile"));
                final byte[] blob = cursor.getBlob(columnIndex);
                if (string != null) {
                    primary = ProjectFileName.fromFilename(string);
                }
                return new TransferPacket(0L, blob, id, primary, new byte[0]);
            }
            catch (Exception ex) {
                // As in loadRecord, every failure, including the duplicate-count error, becomes
                // this message and its cause is dropped.
                throw new ProcessingException("Error while loading record");
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
	}

	@Override
	public void markRecordDeleted(final String tableName, final ProjectFileName filename) throws ProcessingException {
        try {
            this.checkDatabaseOpen();
            final String s = filename.getFilename();
            this.markRecordDeletedInternal(tableName, s, s);
        }
        catch (SdkCheckedException ex) {
            throw new ProcessingException(ex);
        }
    }
}
