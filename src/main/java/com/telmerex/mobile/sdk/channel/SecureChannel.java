package com.telmerex.mobile.sdk.channel;

import com.telmerex.mobile.sdk.cipher.ChannelCipher;
import com.telmerex.mobile.sdk.cipher.CipherException;
import com.telmerex.mobile.sdk.status.StatusException;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Secure channel: challenge-response authentication followed by chained
 * encryption, decryption and MAC computation.
 */
public class SecureChannel {
    /**
     * Flow is not_authenticated, then challenge after beginAuthentication, then authenticated
     * after verifyAuthentication. Any failed verify drops back to not_authenticated.
     */
    private enum AuthState {
        eCS_file_not_authenticated,
        eCS_file_challenge,
        eCS_file_authenticated
    }

    private byte[] initVector;
    private byte[] keyVectorC;
    private byte[] keyVectorE;
    private byte[] challenge;
    private ChannelCipher cipher;
    private AuthState state;
    /**
     * Chaining value shared by computeMac, encryptMessage and decryptMessage, so interleaving
     * those calls changes every later result. It is null until computeMac or verifyAuthentication
     * sets it.
     */
    private byte[] previousBlock;

    /**
     * Class constructor enacts the initlization process of setting default
     * values for class members.
     *
     * @throws CipherException Thrown on encryption error.
     */
    public SecureChannel() throws CipherException {
        // Each label is 16 ASCII characters, so each gives 16 bytes, one cipher block.
        this.initVector = "IDCONNECT INIT V".getBytes(Charset.forName("US-ASCII"));
        this.keyVectorC = "INITVECTOR KEY4C".getBytes(Charset.forName("US-ASCII"));
        this.keyVectorE = "INITVECTOR KEY4E".getBytes(Charset.forName("US-ASCII"));
        this.cipher = new ChannelCipher();
        this.state = AuthState.eCS_file_not_authenticated;

    }

    /**
     * Method handles the process of resetting a <code>SecureChannel</code>
     * instance.
     */
    public void reset() {
        // Rebuilt, not reused, so the chain start is the same after reset as after construction.
        this.initVector = "IDCONNECT INIT V".getBytes(Charset.forName("US-ASCII"));
        this.state = AuthState.eCS_file_not_authenticated;

        if (this.challenge != null) {
            // Zeroed in place. State is already not_authenticated, so verifyAuthentication rejects
            // until a new challenge is made.
            Arrays.fill(this.challenge, (byte) 0x00);
        }

        if (this.previousBlock != null) {
            // Never an array handed to a caller: computeMac returns a copy, and
            // verifyAuthentication stores a clone of initVector.
            Arrays.fill(this.previousBlock, (byte) 0x00);
        }

        this.cipher.clear();
    }

    /**
     * Method handles the process of initlizing the beginning of an
     * authentication request operation.
     *
     * @param authRequest Represents the authentiation request data.
     * @return byte[]
     * @throws StatusException Thrown on authentication error.
     */
    public byte[] beginAuthentication(byte[] authRequest)
            throws StatusException {
        byte[] request;

        try {
            // A fresh 16-byte challenge on every call; calling again replaces the pending one.
            this.challenge = ChannelCipher.randomBytes(16);

            this.cipher.setKey(authRequest);

            request = this.cipher.encryptBlock(this.challenge);

            // Set only after key setup and encryption succeed, so a failed call never opens
            // verification.
            this.state = AuthState.eCS_file_challenge;

        } catch (CipherException cryptoException) {
            throw new StatusException((byte) 1, cryptoException);
        }

        return request;
    }

    /**
     * Method computes a MAC of a message using a key vector.
     *
     * @param message Represents the message to create a MAC of.
     * @param keyvec  Represents the key vector used to create the MAC.
     * @return Returns the MAC of the message with the associated key vector.
     * @throws StatusException Thrown on authentication error.
     */
    public byte[] computeMac(byte[] message, int keyvec) throws StatusException {
        byte[] digest;
        try {
            // Chains from the last block of the previous MAC or message, or from null before any.
            this.cipher.updateMac(message, keyvec, this.previousBlock);

            digest = this.cipher.finishMac();

            // The full digest becomes the chaining value, though only its first 8 bytes are
            // returned.
            this.previousBlock = digest;
        } catch (CipherException cryptoException) {
            throw new StatusException((byte) -128, cryptoException);
        }

        // The digest must hold at least 8 bytes.
        byte[] mac = new byte[8];

        System.arraycopy(digest, 0, mac, 0, 8);

        return mac;
    }

    /**
     * Method handles completion of authentication request and validation
     * of the authentication response.
     *
     * @param authResponse Represents the authentication response.
     * @return Returns authentication information.
     * @throws StatusException Thrown on authentication error.
     */
    public byte[] verifyAuthentication(byte[] authResponse)
            throws StatusException {
        if (this.state != AuthState.eCS_file_challenge) {
            throw new StatusException((byte) 1);
        }

        // Cleared before any check, so every failure below leaves the channel unauthenticated.
        // Each challenge can be verified at most once.
        this.state = AuthState.eCS_file_not_authenticated;

        byte[] plainText;
        try {
            plainText = this.cipher.decrypt(authResponse,
                    this.initVector);
        } catch (CipherException cryptoException) {
            throw new StatusException((byte) 1, cryptoException);
        }

        // The decrypted response must hold at least 32 bytes: 16 from the reader, then 16 that
        // must echo our challenge.
        if (plainText.length < 32) {
            throw new StatusException((byte) 1);
        }

        byte[] reader_encrypt = new byte[16];

        System.arraycopy(plainText, 0, reader_encrypt, 0,
                reader_encrypt.length);

        byte[] reader_challenge = new byte[16];

        System.arraycopy(plainText, 16, reader_challenge, 0,
                reader_challenge.length);

        if (!Arrays.equals(this.challenge,
                reader_challenge)
                ) {
            // A challenge mismatch reports -128; cipher failures here report 1.
            throw new StatusException((byte) -128);
        }

        byte[] retValue;

        try {
            // Runs before deriveSessionKeys and initSession, with the cipher as
            // beginAuthentication left it.
            retValue = this.cipher.encryptBlock(reader_encrypt);
        } catch (CipherException cryptoException) {
            throw new StatusException((byte) 1,
                    cryptoException);
        }

        try {
            // Session keys depend on both the reader's random half and ours.
            this.cipher.deriveSessionKeys(reader_encrypt,
                    reader_challenge,
                    this.keyVectorC,
                    this.keyVectorE);
        } catch (CipherException cryptoException) {
            throw new StatusException((byte) 1,
                    cryptoException);
        }

        if (this.initVector != null) {
            // A clone, so reset's zero-fill of previousBlock never alters initVector.
            this.previousBlock = this.initVector.clone();
        }

        try {
            this.cipher.initSession(this.previousBlock);
        } catch (CipherException cryptoException) {
            throw new StatusException((byte) 1,
                    cryptoException);
        }

        // Reached only when decryption, the challenge check, key derivation and session setup have
        // all succeeded.
        this.state = AuthState.eCS_file_authenticated;

        return retValue;
    }

    /**
     * Method handles the process of decrypting encrypted data.
     *
     * @param encryptedData Represents encrypted data.
     * @return Returns decrypted data.
     * @throws StatusException Thrown on decryption error.
     */
    public byte[] decryptMessage(byte[] encryptedData)
            throws StatusException {
        // At least one 16-byte block is needed, because the last block is kept as the next
        // chaining value.
        if (encryptedData.length < 16) {
            throw new StatusException((byte) 1);
        }

        try {
            byte[] nextBlock = new byte[16];

            System.arraycopy(encryptedData, encryptedData.length -
                    nextBlock.length, nextBlock, 0, nextBlock.length);

            byte[] plaintext = this.cipher.decrypt(encryptedData,
                    this.previousBlock);

            // Advanced only after decryption succeeds; a failure leaves the chain where it was.
            this.previousBlock = nextBlock;

            return plaintext;
        } catch (Exception exception) {
            throw new StatusException((byte) 1, exception);
        }
    }

    /**
     * Method handles the process of encrypting data.
     *
     * @param plaintext Represents plain data.
     * @return Returns plain text message represented as cipher text.
     * @throws StatusException Thrown on encryption error.
     */
    public byte[] encryptMessage(byte[] plaintext)
            throws StatusException {
        try {
            byte[] ciphertext = this.cipher.encrypt(plaintext,
                    this.previousBlock);

            byte[] nextBlock = new byte[16];

            // The last ciphertext block chains into the next call. Ciphertext under 16 bytes ends
            // as StatusException 1.
            System.arraycopy(ciphertext, ciphertext.length -
                    nextBlock.length, nextBlock, 0, nextBlock.length);

            this.previousBlock = nextBlock;

            return ciphertext;
        } catch (Exception exception) {
            throw new StatusException((byte) 1, exception);
        }
    }
}
