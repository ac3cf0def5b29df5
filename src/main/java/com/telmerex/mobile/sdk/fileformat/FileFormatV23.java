/*
 * Version 2.3 storage layout: a StorageBackend that resolves tables and config fields to fixed
 * string codes, paths and integer positions, and builds records with no key. Config records are
 * addressed by path, so getConfigIndex throws and buildConfigRecord depends on getConfigPath.
 * bindListener, encryptRecord and decryptRecord leave state and record data as they are.
 */
package com.telmerex.mobile.sdk.fileformat;

import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import crypto.Cipher2;
import storage2.RecordStore;

class FileFormatV23 extends StorageBackend {


    /**
     * Only the two plugin tables have a code; any other TableName throws StorageException, so a
     * new table value needs a case here.
     */
    @Override
    String getTableCode(TableName id) throws StorageException {
        switch (id)
        {

            case TABLE_PLUGIN_CONFIG:
                return "ROURI";
            case TABLE_PLUGIN_FILES:
                return "XUVNB";

            default:
                throw new StorageException("ID not found");
        }
    }

    @Override
    String getConfigCode(FormatField id) throws StorageException {
        switch(id){


            case kDbConfigMagicWord:
                return "SIPFU";
            case kPluginFilesMagicWord:
                return "LTOZB";
            default:
                throw new StorageException("ID not found");
        }
    }

    /**
     * Wraps the caller's id and data in a TransferPacket with no key; nothing is inserted into a
     * store.
     */
    @Override
    TransferPacket createRecordAt(long recordId, ProjectFileName projectFileName, ProjectFileName messageContextFileName, byte[] data) {
        return new TransferPacket(recordId, projectFileName, messageContextFileName, data);
    }

    /**
     * Always uses 0 as the record id; no store is asked for one.
     */
    @Override
    TransferPacket createRecord(ProjectFileName projectFileName, ProjectFileName messageContextFileName, byte[] data) {
        return new TransferPacket(0L, projectFileName, messageContextFileName, data);
    }

    /**
     * The two table-secret fields have no path, so getConfigPath throws StorageException before
     * any record is built.
     */
    @Override
    SimplePacket buildConfigRecord(FormatField id, byte[] data) throws StorageException {
        String path = getConfigPath(id);
        SimplePacket rec =  new SimplePacket(path, data);
        return  rec;
    }

    @Override
    void encryptRecord(MessageContent rec) {

    }

    @Override
    void bindListener(Cipher2 cipher, RecordStore preferences) {

    }

    /**
     * Unknown tables fall back to 10000 instead of throwing; for example, TABLE_PLUGIN_FILES gives
     * 11.
     */
    @Override
    int getTableIndex(TableName table){
        int code = 10000;
        switch (table){

            case TABLE_PLUGIN_CONFIG:
                code = 10;
                break;
            case TABLE_PLUGIN_FILES:
                code = 11;
                break;
            default:
                ;
        }
        return code;
    }
    /**
     * Always throws, because this format addresses config values through getConfigPath.
     */
    @Override
    int getConfigIndex(FormatField id) throws StorageException {
        throw new StorageException(" Not implemented in V2.3");
    }

    @Override
    void decryptRecord(MessageContent rec) {

    }

    /**
     * Ten of the twelve FormatField values map to a path; the two table-secret fields reach the
     * default and throw.
     */
    @Override
    String getConfigPath(FormatField id) throws StorageException {

        switch (id){

            case kDbConfigDataVersion:
                return "XPOVP";
            case kPluginFilesDataVersion:
                return "LACQJ";
            case kDbConfigMagicWord:
                return "YTVCU";
            case kPluginFilesMagicWord:
                return"YFYVS";
            case kDbConfigIv:
                return "PGDEI";
            case kDbConfigKey:
                return "DBVTH";
            case kDbConfigKeyVersion:
                return "LHBLY";
            case kPluginFilesIv:
                return "UADKL";
            case kPluginFilesKey:
                return "ONANV";
            case kPluginFilesKeyVersion:
                return "FIJPS";

            default:
                throw new StorageException("ID not found");
        }
    }

    /**
     * Only the two data-version fields get a length (10 and 11); every other field returns 10000
     * instead of throwing.
     */
    @Override
    int getConfigLength(FormatField id) {

        int code = 10000;
        switch (id){

            case kDbConfigDataVersion:
                code = 10;
                break;
            case kPluginFilesDataVersion:
                code = 11;
                break;
            default:
                ;
        }
        return code;

    }

    /**
     * Keyed on the magic-word fields: kDbConfigMagicWord gives 10, kPluginFilesMagicWord gives 11,
     * and all others give 10000.
     */
    @Override
    int getConfigOffset(FormatField id) {

        int code = 10000;
        switch (id){

            case kDbConfigMagicWord:
                code = 10;
                break;
            case kPluginFilesMagicWord:
                code = 11;
                break;
            default:
                ;
        }
        return code;

    }




}
