package crypto;

import app.telmerex.model.MessageContent;

/**
 * The SDK's record cipher that the storage layer is handed (StorageManager.setListener): the
 * record key, the records' MAC, and the per-record encryption by table order number.
 */
public interface Cipher2 {

    byte[] getKey() throws Exception;

    byte[] computeMac(byte[] data) throws Exception;

    void encrypt(int orderNumber, MessageContent record) throws Exception;

    void decrypt(int orderNumber, MessageContent record) throws Exception;
}
