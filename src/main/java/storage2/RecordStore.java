package storage2;

import android.database.sqlite.SQLiteDatabase;

import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.exception.ProcessingException;

import java.util.List;

/**
 * Record storage over named tables. Every operation except setDatabase and getDatabasePath reports
 * failure as ProcessingException.
 */
public interface RecordStore {
	 /**
	  * Pair with commitTransaction to keep the changes, or call endTransaction alone to discard
	  * them.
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

	    boolean hasTable(String s)
	        throws ProcessingException;

	    void createTable(final String s)
	        throws ProcessingException;

	    void dropTable(final String s)
	        throws ProcessingException;

	    void migrateData(String s)
	        throws ProcessingException;

	    void createIndex(String s, String s1, String s2)
	        throws ProcessingException;

	    void attachDatabase(String s, String s1)
	        throws ProcessingException;

	    void detachDatabase(String s)
	        throws ProcessingException;

	    /**
	     * This table variant has the deletion flag and mainfile columns that putRecord, getRecord,
	     * markRecordDeleted and deleteMarkedRecords rely on.
	     */
	    void createMarkedTable(String s)
	        throws ProcessingException;

	    SimplePacket loadRecord(String s, String s1)
	        throws ProcessingException;

	    List listRecordIds(String s)
	        throws ProcessingException;

	    List listChildRecordIds(String s)
	        throws ProcessingException;

	    SimplePacket loadRecordByIndex(String s, int i)
	        throws ProcessingException;

	    void updateRecord(String s, TransferPacket transferPacket)
	        throws ProcessingException;

	    void renameRecordId(String s, String s1, String s2, String s3)
	        throws ProcessingException;

	    void deleteMarkedRecords(String s)
	        throws ProcessingException;

	    long insertRecord(String s, ProjectFileName fileName, ProjectFileName fileName1)
	        throws ProcessingException;

	    void deleteAllRecords(String s)
	        throws ProcessingException;

	    void saveRecord(String s, MessageContent messageContent)
	        throws ProcessingException;

	    /**
	     * A database must be set before any other call; until then those calls fail.
	     */
	    void setDatabase(final SQLiteDatabase sqLiteDatabase);
	    public void putRecord(String databaseTable, final TransferPacket transmission) throws ProcessingException;
	    public TransferPacket getRecord(final String s, final ProjectFileName fileName) throws ProcessingException;
	    public void markRecordDeleted(String databaseTable, final ProjectFileName fileName) throws ProcessingException;
	    public String getDatabasePath();

}
