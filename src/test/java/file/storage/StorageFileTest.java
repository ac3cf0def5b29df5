/*
 * Tests StorageFile built from a JSON description. fromJson parses the description, toBytes
 * serializes the file, and fromStorageBytes reads the bytes back with a last-modified time, so
 * every checked field must survive the round trip. The tests also check a page written at an
 * offset and that fromJson refuses a read-only key that is not sixteen valid Base64 bytes.
 */
package file.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.crypto.CryptoException2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageFileTest {

    /**
     * Makes Base64 text of a given count of identical bytes, so keys and data of exact lengths can
     * be built; for example, base64(16, 0x05) is sixteen 0x05 bytes.
     */
    private static String base64(int bytes, int value) {
        byte[] out = new byte[bytes];
        java.util.Arrays.fill(out, (byte) value);
        return java.util.Base64.getEncoder().encodeToString(out);
    }

    /**
     * Every key is sixteen bytes and the data is thirty-two; only keyRO varies, so the refusal
     * test can swap in bad values.
     */
    private static JSONObject file(String keyRo) throws Exception {
        return new JSONObject()
                .put("fileName", new JSONObject().put("projectId", 7).put("fileId", "AAECAwQFBgcICQoL"))
                .put("fileSize", 20).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", true).put("hce", false))
                .put("keyK2ROHash", base64(16, 0x01)).put("keyK2RWHash", base64(16, 0x02))
                .put("keyK2WOHash", base64(16, 0x03)).put("keyK2EHash", base64(16, 0x04))
                .put("keyDeriveInfo", "CgsMDQ==").put("keyRO", keyRo)
                .put("keyRW", base64(16, 0x06)).put("keyWO", base64(16, 0x07))
                .put("data", base64(32, 0xAB));
    }

    @Test
    public void aFileFromJsonReadsBackFromItsStorageBytes() throws Exception {
        StorageFile made = StorageFile.fromJson(file(base64(16, 0x05)), null);
        byte[] bytes = StorageFile.toBytes(made);
        // The 32 is the data from file(); the 154 covers everything else toBytes writes, so any
        // change to the stored layout changes this number.
        assertEquals(154 + 32, bytes.length);

        StorageFile read = StorageFile.fromStorageBytes(99L, bytes, null);
        // File size comes from fileSize (20) while physical size is the 32 data bytes, so the two
        // are kept apart.
        assertEquals(20L, read.getFileSize());
        assertEquals(32L, read.getPhysicalSize());
        // The last-modified time is the 99 passed to fromStorageBytes.
        assertEquals(99L, read.getLastModified());
        assertEquals(made.getFileName(), read.getFileName());
        assertArrayEquals(made.getKeyRo(), read.getKeyRo());
        assertArrayEquals(new byte[]{10, 11, 12, 13}, read.getKeyDeriveInfo());
        assertTrue(read.getAccessRights().isBleHardware());
        assertArrayEquals(made.readData(0, 32), read.readData(0, 32));
    }

    @Test
    public void aPageWrittenAtAnOffsetOfAFileFromJsonReadsBack() throws Exception {
        StorageFile made = StorageFile.fromJson(file(base64(16, 0x05)), null);
        byte[] page = new byte[16];
        java.util.Arrays.fill(page, (byte) 0x11);
        // Writes sixteen 0x11 bytes at offset 16, the second half of the 32 data bytes, then reads
        // the same range back.
        made.writeData(16, page);
        assertArrayEquals(page, made.readData(16, 16));
    }

    @Test
    public void aKeyThatIsNotSixteenBase64BytesIsRefused() throws Exception {
        // One key is too short at fifteen bytes, the other has characters that are not Base64 in
        // front; both must fail with the same message.
        for (String bad : new String[]{base64(15, 0x05), "!!" + base64(15, 0x05)}) {
            try {
                StorageFile.fromJson(file(bad), null);
                fail(bad);
            } catch (CryptoException2 expected) {
                assertEquals("Key RO not valid", expected.getMessage());
            }
        }
    }
}
