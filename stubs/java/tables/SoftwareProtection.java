package tables;

import com.telmerex.mobile.sdk.F.e_2;
import com.telmerex.mobile.sdk.crypto.CryptoException2;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;
import com.telmerex.mobile.sdk.x.c_2;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.telmerex.model.MessageContent;
import crypto.Cipher2;
import telmerex.crypto.AesCrypto;

/**
 * Stand-in for the Telmerex mobile SDK's software key protection (an internal class of its core):
 * the plugin database's record cipher that app.data.DatabaseManager sets up.
 * Each table (order number 10: config, 11: files) gets a random secret, which the database keeps
 * encrypted (AES-CBC) under the database key and the table's IV; records are encrypted under their
 * table's secret (other order numbers use the config table's) with the record's own IV, and MACed (HMAC-SHA256) under the
 * config table's secret. The ciphers under key bytes and the random bytes are telmerex.crypto.AesCrypto's.
 */
public class SoftwareProtection implements Cipher2 {
    private final Map<Integer, byte[][]> tables = new HashMap<>();
    private ActivityDeliveryPassBinding mode;
    private AesCrypto aes;

    public void setup(ActivityDeliveryPassBinding mode, e_2 usage) throws CryptoException2 {
        this.mode = mode;
        try {
            aes = new AesCrypto();
        } catch (c_2 e) {
            throw new CryptoException2(e);
        }
    }

    public boolean hasExternalKey() {
        return false;
    }

    public boolean hasNoTableSecret() {
        return false;
    }

    public byte[] generateIv() throws c_2 {
        return AesCrypto.randomBytes(16);
    }

    public byte[] generateKey() throws c_2 {
        return AesCrypto.randomBytes(16);
    }

    /** The database key that is kept outside the database (hasExternalKey). */
    protected Key externalKey() throws Exception {
        throw new CryptoException2("no external key in " + mode);
    }

    public byte[] createSecret(int index, byte[] iv) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, externalKey(), iv, newSecret(index, iv));
    }

    public byte[] createSecretWithKey(int index, byte[] iv, byte[] key) throws Exception {
        return aes.encryptWithKey(newSecret(index, iv), key, iv);
    }

    public void restore(int index, byte[] secret, byte[] iv) throws Exception {
        tables.put(index, new byte[][]{crypt(Cipher.DECRYPT_MODE, externalKey(), iv, secret), iv});
    }

    public void restoreWithKey(int index, byte[] secret, byte[] iv, byte[] key) throws Exception {
        byte[] tableKey = hasNoTableSecret() ? key : aes.decryptWithKey(secret, key, iv);
        tables.put(index, new byte[][]{tableKey, iv});
    }

    /** A record's own IV, which the storage layout keeps with the record (its payload). */
    @Override
    public byte[] getKey() throws c_2 {
        return AesCrypto.randomBytes(16);
    }

    @Override
    public byte[] computeMac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(table(10)[0], "HmacSHA256"));
        return mac.doFinal(data);
    }

    @Override
    public void encrypt(int orderNumber, MessageContent record) throws Exception {
        byte[][] table = table(orderNumber);
        record.setData(aes.encryptWithKey(record.getData(), table[0], ivOf(record, table)));
    }

    @Override
    public void decrypt(int orderNumber, MessageContent record) throws Exception {
        byte[][] table = table(orderNumber);
        record.setData(aes.decryptWithKey(record.getData(), table[0], ivOf(record, table)));
    }

    private static byte[] ivOf(MessageContent record, byte[][] table) {
        byte[] iv = record.getPayload();
        return iv != null && iv.length == 16 ? iv : table[1];
    }

    private byte[] newSecret(int index, byte[] iv) throws c_2 {
        byte[] secret = AesCrypto.randomBytes(16);
        tables.put(index, new byte[][]{secret, iv});
        return secret;
    }

    private byte[][] table(int orderNumber) throws CryptoException2 {
        byte[][] table = tables.containsKey(orderNumber) ? tables.get(orderNumber) : tables.get(10);
        if (table == null) {
            throw new CryptoException2("table keys not set up");
        }
        return table;
    }

    /** The cipher under the Keystore key (OsHardwareProtection), which AesCrypto's key bytes can't hold. */
    private static byte[] crypt(int cipherMode, Key key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(cipherMode, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
