/*
 * AES and SHA-256 helper built around two reused AES/CBC/PKCS5Padding ciphers that share one key
 * spec and one IV spec. init stores copies of the key and IV and initializes both ciphers. encrypt
 * and decrypt then reuse that setup, while the WithKey variants replace the shared specs and
 * reinitialize only their own cipher. Every cipher and digest call after construction runs under
 * one lock, and failures surface as c_2 wrapping the cause.
 */
package telmerex.crypto;

import com.telmerex.mobile.sdk.x.c_2;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    private Cipher encryptCipher;
    private Cipher decryptCipher;


    private byte[] key;
    private byte[] iv;

    private IvParameterSpec cachedIvSpec = null;
    private SecretKeySpec cachedKeySpec = null;
    private SecretKeySpec cachedKeySpec2 = null;
    private final Object lock = new Object();

    private Cipher ecbCipher;
    private Cipher cbcCipher;
    private CipherHolder keyHolder;
    private MessageDigest digest;

    /**
     * Looks up every algorithm once; an unsupported name or any other failure is wrapped in c_2
     * with the same message, so construction either yields all of them or throws.
     */
    public AesCrypto() throws c_2 {

        try {

            this.ecbCipher = Cipher.getInstance("AES/ECB/NoPadding");
            this.cbcCipher = Cipher.getInstance("AES/CBC/NoPadding");
            this.keyHolder = new CipherHolder();
            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.digest = MessageDigest.getInstance("SHA-256");

        } catch (GeneralSecurityException e) {

            throw new c_2("Error during Crypto Lib init", e);

        } catch (Exception e) {

            throw new c_2("Error during Crypto Lib init", e);
        }
    }

    /**
     * Reads the shared keySpec and ivSpec at call time, so after a WithKey call it uses those
     * newer values.
     */
    private void initDecryptor() throws InvalidAlgorithmParameterException, InvalidKeyException {

        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
    }

    /**
     * Zero length is rejected as c_2, while a negative length throws NegativeArraySizeException
     * from the allocation before the try.
     */
    public static byte[] randomBytes(int length) throws c_2 {

        if (length == 0) {

            throw new c_2("Wrong length");
        }

        byte[] result = new byte[length];

        try {

            SecureRandom random = new SecureRandom();
            random.nextBytes(result);

        } catch (Exception e) {

            throw new c_2("Error during random generator", e);
        }

        return result;
    }

    private void initEncryptor() throws InvalidAlgorithmParameterException, InvalidKeyException {

        encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
    }

    /**
     * Cloning keeps later changes to the caller's arrays out of the cipher setup; a null argument
     * throws NullPointerException before the try, unwrapped. A key other than 16, 24 or 32 bytes,
     * or an IV other than 16 bytes, fails cipher initialization and is wrapped in c_2.
     */
    public void init(byte[] iv, byte[] key) throws c_2 {

        this.iv = iv.clone();
        this.key = key.clone();

        try {

            this.keySpec = new SecretKeySpec(this.key, "AES");
            this.ivSpec = new IvParameterSpec(this.iv);

            initDecryptor();
            initEncryptor();

        } catch (Exception e) {

            throw new c_2(e);
        }
    }



    /**
     * After a failed doFinal, such as input whose length is not a multiple of 16 or bad padding,
     * the cipher is reinitialized from the current specs so the next call starts fresh; c_2 always
     * wraps the original exception, even if reinitializing also fails.
     */
    public byte[] decrypt(byte[] data) throws c_2 {

        byte[] result;

        synchronized (this.lock) {
            try {
                result = this.decryptCipher.doFinal(data);
            } catch (Exception e) {
                try {
                    initDecryptor();
                } catch (Exception ex) {
                    throw new c_2(e);
                }
                throw new c_2(e);
            }

        }

        return result;
    }

    /**
     * Overwrites the shared specs, so later reinitializations of either cipher use this key and
     * IV; the encrypt cipher itself keeps its earlier setup until it is reinitialized.
     */
    public byte[] decryptWithKey(final byte[] data,
                                         final byte[] keyBytes, final byte[] ivBytes)
            throws c_2 {

        byte[] result;

        synchronized (this.lock) {
            try {
                ivSpec = new IvParameterSpec(ivBytes);
                keySpec = new SecretKeySpec(keyBytes, "AES");
                initDecryptor();
                result = this.decryptCipher.doFinal(data);
            } catch (Exception e) {
                try {
                    initDecryptor();
                } catch (Exception ex) {
                    throw new c_2(e);
                }
                throw new c_2(e);
            }
        }

        return result;
    }


    /**
     * PKCS5 padding always adds 1 to 16 bytes: a 20-byte input yields 32 bytes of ciphertext, and
     * a 16-byte input also yields 32.
     */
    public byte[] encrypt(byte[] data) throws c_2 {

        byte[] result;

        synchronized (this.lock) {
            try {
                result = this.encryptCipher.doFinal(data);
            } catch (Exception e) {
                try {
                    initEncryptor();
                } catch (Exception ex) {
                    throw new c_2(e);
                }
                throw new c_2(e);
            }

        }

        return result;
    }


    public byte[] encryptWithKey(final byte[] data,
                                      final byte[] aesKey,
                                      final byte[] iv)
            throws c_2 {

        byte[] result;

        synchronized (this.lock) {
            try {

                this.ivSpec = new IvParameterSpec(iv);
                this.keySpec = new SecretKeySpec(aesKey, "AES");
                initEncryptor();
                result = this.encryptCipher.doFinal(data);

            } catch (Exception e) {
                try {
                    initEncryptor();
                } catch (Exception ex) {
                    throw new c_2(e);
                }
                throw new c_2(e);
            }

        }

        return result;
    }



    /**
     * Guarded by lock. reset discards any partial input, and the result is always 32 bytes.
     */
    public final byte[] sha256(byte[] data) throws c_2 {

        if (data == null) {
            throw new c_2("Data must not be null");
        }

        synchronized (this.lock) {
            this.digest.reset();
            return this.digest.digest(data);
        }
    }




}
