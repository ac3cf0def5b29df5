/*
 * Abstract contract for a storage file format. StorageManager asks a subclass for table and
 * database codes, config record paths, indexes and layouts, new file records, and the
 * encryptRecord and decryptRecord steps applied to records. The nested enums name the two tables
 * and the two databases. getDbCode is the one concrete method and maps each database to a fixed
 * code string. Every method is package-private, so only classes in this package call or implement
 * them.
 */
package com.telmerex.mobile.sdk.fileformat;

import crypto.Cipher2;
import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import storage2.RecordStore;

public abstract class StorageBackend {
    /**
     * Tables used by the storage
     */
    public enum TableName {
        TABLE_PLUGIN_CONFIG(0),
        TABLE_PLUGIN_FILES(1);
        private int code;

        private TableName(int code) {
            this.code = code;
        }
    }

    /**
     * Databases used by the storage
     */
    public enum DbName {
        DB_PLUGIN_CONFIG(0),
        DB_PLUGIN_FILES(1);

        private int code;

        private DbName(int code) {
            this.code = code;
        }
    }

    /**
     * Returns the database name for the given database.
     */
    String getDbCode(DbName databaseName) throws StorageException {
        switch (databaseName) {
            case DB_PLUGIN_CONFIG:
                return "FHEH";
            case DB_PLUGIN_FILES:
                return "FIZF";
            default:
                throw new StorageException("ID not found");
        }
    }

    /**
     * StorageManager uses its result as the order number for config records that are stored or
     * read without an explicit one.
     */
    abstract int getTableIndex(TableName tableName);

    abstract void bindListener(Cipher2 cipher2, RecordStore recordStore);

    abstract String getConfigCode(FormatField formatField) throws StorageException;

    abstract void encryptRecord(MessageContent content) throws StorageException;

    abstract String getConfigPath(FormatField formatField) throws StorageException;

    abstract int getConfigLength(FormatField formatField);

    abstract int getConfigOffset(FormatField formatField);

    abstract SimplePacket buildConfigRecord(FormatField formatField, byte[] value) throws StorageException;

    abstract int getConfigIndex(FormatField formatField) throws StorageException;

    abstract TransferPacket createRecord(ProjectFileName fileName, ProjectFileName parent, byte[] data)  throws StorageException;

    abstract TransferPacket createRecordAt(long fileNr, ProjectFileName fileName, ProjectFileName parent, byte[] data)  throws StorageException;

    abstract void decryptRecord(MessageContent messageContent) throws StorageException;

    abstract String getTableCode(TableName tableName) throws StorageException;
}
