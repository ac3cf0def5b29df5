package crypto;

/**
 * The SDK's record cipher as the storage layouts (com.telmerex.mobile.sdk.storage) are handed it:
 * the Cipher2 of the storage manager, and the random bytes that a record's tail takes.
 */
public interface CryptoProvider extends Cipher2 {

    byte[] generateRandomBytes() throws Exception;
}
