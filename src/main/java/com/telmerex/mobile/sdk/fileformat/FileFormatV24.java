/*
 * Version 2.4 storage layout that keys records and config values with the bound Cipher2's key and
 * appends a MAC to record data. bindListener must run first: it stores the cipher and RecordStore
 * that generateKey, computeMac and insertRecord use, and before that call both fields are null.
 * createRecord inserts a row into the files table to get an id, then builds the packet through
 * createRecordAt. Config values are addressed by integer index, so getConfigPath throws.
 * encryptRecord appends the MAC and decryptRecord checks and strips the last 32 bytes.
 */
package com.telmerex.mobile.sdk.fileformat;

import app.data.SimplePacket;
import app.data.TransferPacket;
import app.telmerex.model.MessageContent;
import app.telmerex.model.ProjectFileName;
import crypto.Cipher2;
import storage2.RecordStore;
import java.util.Arrays;

class FileFormatV24 extends StorageBackend{


    /**
     * Code returned for TABLE_PLUGIN_CONFIG.
     */
    private  static String  configTableId = "ZKZNF";

    /**
     * Code returned for TABLE_PLUGIN_FILES; it is also the table that createRecord inserts into.
     */
    private static  String filesTableId = "OAJCO";

    private Cipher2 cipher = null;

    private RecordStore keyDeriver = null;

    /**
     * Returns the bound cipher's key. Any failure, including a null cipher before bindListener,
     * reaches the caller as a StorageException that wraps the cause.
     */
    private byte[] generateKey() throws StorageException {

        try {
            return cipher.getKey();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Maps the two plugin tables to the static codes above; any other value throws before the
     * return.
     */
    @Override
    String getTableCode(TableName id) throws StorageException {
        String code = "";
        switch(id){
            case TABLE_PLUGIN_CONFIG:
                code = configTableId;
                break;

            case TABLE_PLUGIN_FILES:
                code = filesTableId;
                break;

            default:
                throw new StorageException("ID not found");

        }
        return  code;
    }

    @Override
    String getConfigCode(FormatField id) throws StorageException {
        switch(id){


            case kDbConfigMagicWord:
                return "IYCAM";
            case kPluginFilesMagicWord:
                return "DNBKP";
            default:
                throw new StorageException("ID not found");
        }
    }

    /**
     * Fetches the cipher key on every call and builds the packet from it, the given id and the
     * data; key failures come back wrapped in StorageException.
     */
    @Override
    TransferPacket createRecordAt(long recordId, ProjectFileName projectFileName, ProjectFileName messageContextFileName, byte[] data) throws StorageException {

        try {
            byte[] key  = generateKey();
            return new TransferPacket(recordId, data, projectFileName, messageContextFileName, key);
        } catch (Exception e) {
            throw  new StorageException(e);
        }
    }

    /**
     * The order matters: the RecordStore insert supplies the id the packet is built with, so a
     * failed insert produces no packet. Exceptions from either step, including a StorageException
     * from createRecordAt, are wrapped once more.
     */
    @Override
    TransferPacket createRecord(ProjectFileName projectFileName, ProjectFileName messageContextFileName, byte[] data) throws StorageException {

        try {
            long id  = keyDeriver.insertRecord(filesTableId, projectFileName, messageContextFileName);
            return createRecordAt(id, projectFileName, messageContextFileName, data);
        } catch (Exception e) {
            throw  new StorageException(e);
        }
    }

    /**
     * Looks up the field's integer slot, then pairs it with the cipher key; an unmapped field
     * throws in getConfigIndex and comes back inside a further StorageException.
     */
    @Override
    SimplePacket buildConfigRecord(FormatField id, byte[] data) throws StorageException {
        try {
            int configIndex = getConfigIndex(id);
            byte[] key = generateKey();
            SimplePacket rec =  new SimplePacket(configIndex, data, key);
            return  rec;

        } catch (Exception e) {
            throw  new StorageException(e);
        }

    }

    /**
     * Replaces the record data with the data followed by its MAC; with a 32-byte MAC, 100 data
     * bytes become 132. decryptRecord reverses this.
     */
    @Override
    void encryptRecord(MessageContent rec) throws StorageException {

        try {
            byte[] dataSteam = rec.getData();
            byte[] calculatedHmac256 = cipher.computeMac(dataSteam);

            // append the MAC to the record data
            byte[] completeBlob = new byte[dataSteam.length + calculatedHmac256.length];
            System.arraycopy(dataSteam, 0, completeBlob, 0, dataSteam.length);
            System.arraycopy(calculatedHmac256, 0, completeBlob, dataSteam.length, calculatedHmac256.length);

            rec.setData(completeBlob);

        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Must be called before any key, MAC or insert operation; the RecordStore is kept as
     * keyDeriver and is used only by createRecord.
     */
    @Override
    void bindListener(Cipher2 cipher, RecordStore preferences) {

        this.cipher = cipher;
        this.keyDeriver = preferences;

    }

    /**
     * Plugin tables map to 10 and 11; any other table returns 10000 instead of throwing.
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
     * Each of the twelve FormatField values has its own index from 100 to 111, so the default is
     * reached only by a field added without a case.
     */
    @Override
    int getConfigIndex(FormatField id) throws StorageException {


        switch(id){

            case kDbConfigDataVersion:
                return 100;
            case kPluginFilesDataVersion:
                return 101;
            case kDbConfigMagicWord:
                return 110;
            case kPluginFilesMagicWord:
                return 111;
            case kDbConfigTableSecret:
                return 102;
            case kkPluginFilesTableSecret:
                return 103;

            case kDbConfigIv:
                return 104;
            case kDbConfigKey:
                return 105;
            case kDbConfigKeyVersion:
                return 106;

            case kPluginFilesIv:
                return 107;
            case kPluginFilesKey:
                return 108;
            case kPluginFilesKeyVersion:
                return 109;
            default:
                throw new StorageException("ID not found");
        }


    }

    @Override
    void decryptRecord(MessageContent data) throws StorageException {
        try {
            byte[] dataStream = data.getData();
            // the last 32 bytes hold the MAC of the preceding data
            byte[] macstream = new byte[32];

            // With a 100-byte input, outputLength is 68: bytes 0-67 are the data and bytes 68-99
            // are the stored MAC. An input shorter than 32 bytes gives a negative length, and the
            // resulting exception is wrapped as StorageException.
            int outputLength = dataStream.length-32;


            byte[] dataStream2 = new byte[outputLength];

            System.arraycopy(dataStream, 0, dataStream2, 0, dataStream.length-32);
            System.arraycopy(dataStream, outputLength, macstream, 0, 32);


            byte[] calcedMac = cipher.computeMac(dataStream2);

            // A mismatch throws before setData, so the record keeps its MAC-suffixed data; this
            // StorageException is caught below and wrapped again.
            if (Arrays.equals(calcedMac, macstream) == false) {
                throw new StorageException("Invalid checksum");
            }

            data.setData(dataStream2);
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Always throws, because this format addresses config values by index through getConfigIndex.
     */
    @Override
    String getConfigPath(FormatField id) throws StorageException {

        throw new StorageException(" Not implemented in V2.4");

    }




    /**
     * The data-version fields give 10 and 11, and every other field gives 10000 with no exception.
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
     * The magic-word fields give 10 and 11, and every other field gives 10000 instead of throwing.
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
