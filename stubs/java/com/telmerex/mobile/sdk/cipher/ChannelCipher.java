package com.telmerex.mobile.sdk.cipher;

import com.telmerex.mobile.sdk.x.c_2;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import telmerex.crypto.AesCrypto;

/**
 * Stand-in for the Telmerex mobile SDK's channel cipher (an internal class of its core),
 * as channel.SecureChannel calls it: AES under the authentication key until
 * deriveSessionKeys, then under two session keys (the MAC key from key vector C, the encryption key
 * from key vector E: each the authentication key's encryption of the two random halves XORed with
 * the vector); CBC without padding chained from the IV the channel hands in; the MAC is a CBC-MAC
 * (zero-padded) whose last block finishMac returns. Its random bytes are telmerex.crypto.AesCrypto's.
 */
public class ChannelCipher {
    private byte[] authKey;
    private byte[] macKey;
    private byte[] encKey;
    private byte[] macBlock;

    public ChannelCipher() throws CipherException {
    }

    public static byte[] randomBytes(int length) throws CipherException {
        try {
            return AesCrypto.randomBytes(length);
        } catch (c_2 e) {
            throw new CipherException(e);
        }
    }

    public void setKey(byte[] key) throws CipherException {
        this.authKey = key.clone();
        this.macKey = null;
        this.encKey = null;
    }

    public byte[] encryptBlock(byte[] block) throws CipherException {
        return run("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, authKey, null, block);
    }

    public void deriveSessionKeys(byte[] readerRandom, byte[] ownRandom, byte[] keyVectorC, byte[] keyVectorE) throws CipherException {
        byte[] mixed = new byte[16];
        for (int i = 0; i < 16; i++) {
            mixed[i] = (byte) (readerRandom[i] ^ ownRandom[i]);
        }
        byte[] forMac = mixed.clone();
        byte[] forEnc = mixed.clone();
        for (int i = 0; i < 16; i++) {
            forMac[i] ^= keyVectorC[i];
            forEnc[i] ^= keyVectorE[i];
        }
        this.macKey = encryptBlock(forMac);
        this.encKey = encryptBlock(forEnc);
    }

    public void initSession(byte[] iv) throws CipherException {
        this.macBlock = iv == null ? new byte[16] : iv.clone();
    }

    /** keyvec 0 MACs under the MAC key, any other under the encryption key. */
    public void updateMac(byte[] message, int keyvec, byte[] previousBlock) throws CipherException {
        byte[] padded = Arrays.copyOf(message, Math.max(16, (message.length + 15) / 16 * 16));
        byte[] chained = run("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, keyvec == 0 ? sessionKey(macKey) : sessionKey(encKey), previousBlock, padded);
        this.macBlock = Arrays.copyOfRange(chained, chained.length - 16, chained.length);
    }

    public byte[] finishMac() throws CipherException {
        return macBlock.clone();
    }

    public byte[] encrypt(byte[] data, byte[] iv) throws CipherException {
        return run("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, sessionKey(encKey), iv, data);
    }

    public byte[] decrypt(byte[] data, byte[] iv) throws CipherException {
        return run("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, sessionKey(encKey), iv, data);
    }

    public void clear() {
        for (byte[] key : new byte[][]{authKey, macKey, encKey, macBlock}) {
            if (key != null) {
                Arrays.fill(key, (byte) 0);
            }
        }
        authKey = macKey = encKey = macBlock = null;
    }

    private byte[] sessionKey(byte[] key) {
        return key != null ? key : authKey;
    }

    private static byte[] run(String transformation, int mode, byte[] key, byte[] iv, byte[] data) throws CipherException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null && transformation.contains("CBC")) {
                iv = new byte[16];
            }
            if (iv == null) {
                cipher.init(mode, new SecretKeySpec(key, "AES"));
            } else {
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CipherException(e);
        }
    }
}
