package storage2;

import android.database.sqlite.SQLiteDatabase;

import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.exception.ProcessingException;

import java.util.List;

public interface RecordStore {
	 /**
	  * The expected order is beginTransaction, then the work, then either commitTransaction to
	  * keep it or endTransaction alone to roll it back; commitTransaction already ends the
	  * transaction, so endTransaction must not follow it.
	  */
	 void beginTransaction()
	        throws ProcessingException;

	    void commitTransaction()
	        throws ProcessingException;

	    void endTransaction()
	        throws ProcessingException;

	    void enableAutoVacuum()
	        throws ProcessingException;

	    void disableBusyTimeout()
	        throws ProcessingException;

	    boolean hasTable(String tableName)
	        throws ProcessingException;

	    void createTable(final String tableName)
	        throws ProcessingException;

	    void dropTable(final String tableName)
	        throws ProcessingException;

	    void migrateData(String sqlCommand)
	        throws ProcessingException;

	    void createIndex(String tableName, String indexName, String column)
	        throws ProcessingException;

	    void attachDatabase(String databasePath, String alias)
	        throws ProcessingException;

	    void detachDatabase(String alias)
	        throws ProcessingException;

	    /**
	     * Unlike createTable, the table made here has the val4 flag and the mainfile column that
	     * the marking, child-listing and put/get-by-file-name operations query.
	     */
	    void createMarkedTable(String tableName)
	        throws ProcessingException;

	    SimplePacket loadRecord(String tableName, String id)
	        throws ProcessingException;

	    List listRecordIds(String tableName)
	        throws ProcessingException;

	    List listChildRecordIds(String tableName)
	        throws ProcessingException;

	    SimplePacket loadRecordByIndex(String tableName, int index)
	        throws ProcessingException;

	    void updateRecord(String tableName, TransferPacket transferPacket)
	        throws ProcessingException;

	    void renameRecordId(String refTable, String table, String oldId, String newId)
	        throws ProcessingException;

	    void deleteMarkedRecords(String tableName)
	        throws ProcessingException;

	    long insertRecord(String tableName, ProjectFileName fileName, ProjectFileName fileName1)
	        throws ProcessingException;

	    void deleteAllRecords(String tableName)
	        throws ProcessingException;

	    void saveRecord(String tableName, MessageContent messageContent)
	        throws ProcessingException;

	    void setDatabase(final SQLiteDatabase sqLiteDatabase);
	    public void putRecord(String databaseTable, final TransferPacket transmission) throws ProcessingException;
	    public TransferPacket getRecord(final String tableName, final ProjectFileName fileName) throws ProcessingException;
	    public void markRecordDeleted(String databaseTable, final ProjectFileName fileName) throws ProcessingException;
	    public String getDatabasePath();

}
