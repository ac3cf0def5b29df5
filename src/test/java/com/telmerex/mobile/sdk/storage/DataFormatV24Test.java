/*
 * Checks that DataFormatV24 adds an integrity check when it saves a record, and verifies and
 * strips it when it loads. The test's CryptoProvider makes that check a plain SHA-256 digest of
 * the data. Its encrypt and decrypt leave records untouched, so only the check's handling is
 * exercised.
 */
package com.telmerex.mobile.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.payload.SimpleRecord;
import app.telmerex.model.MessageContent;

import crypto.CryptoProvider;

import java.security.MessageDigest;

import org.junit.Test;

public class DataFormatV24Test {

    private static final CryptoProvider SHA256_MAC = new CryptoProvider() {
        @Override public byte[] generateRandomBytes() { return new byte[16]; }
        @Override public byte[] getKey() { return new byte[16]; }
        @Override public byte[] computeMac(byte[] data) throws Exception {
            return MessageDigest.getInstance("SHA-256").digest(data);
        }
        @Override public void encrypt(int orderNumber, MessageContent record) { }
        @Override public void decrypt(int orderNumber, MessageContent record) { }
    };

    @Test
    public void aSavedRecordLoadsBackAndATamperedOneIsRefused() throws Exception {
        DataFormatV24 format = new DataFormatV24();
        // The provider is installed before any save or load.
        format.onUpdate(SHA256_MAC, null, null);
        SimpleRecord record = new SimpleRecord("a", new byte[]{1, 2, 3});

        format.saveRecord(record);
        // The saved data grows by the 32-byte SHA-256 digest, so 3 bytes become 35.
        assertEquals(3 + 32, record.getData().length);
        format.loadRecord(record);
        assertArrayEquals(new byte[]{1, 2, 3}, record.getData());

        format.saveRecord(record);
        byte[] stored = record.getData();
        // Flipping one bit of the stored bytes makes them disagree with their digest.
        stored[0] ^= 1;
        record.setData(stored);
        try {
            format.loadRecord(record);
            fail();
        } catch (CertificateException2 expected) {
            // A refused load leaves the record's data exactly as stored.
            assertArrayEquals(stored, record.getData());
        }
    }
}
