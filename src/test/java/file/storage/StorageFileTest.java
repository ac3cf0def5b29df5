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

    private static String hex(int bytes, String pair) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) out.append(pair);
        return out.toString();
    }

    private static JSONObject file(String keyRo) throws Exception {
        return new JSONObject()
                .put("fileName", new JSONObject().put("projectId", 7).put("fileId", "AAECAwQFBgcICQoL"))
                .put("fileSize", 20).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", true).put("hce", false))
                .put("keyK2ROHash", hex(16, "01")).put("keyK2RWHash", hex(16, "02"))
                .put("keyK2WOHash", hex(16, "03")).put("keyK2EHash", hex(16, "04"))
                .put("keyDeriveInfo", "0A0B0C0D").put("keyRO", keyRo)
                .put("keyRW", hex(16, "06")).put("keyWO", hex(16, "07"))
                .put("data", hex(32, "AB"));
    }

    @Test
    public void aFileFromJsonReadsBackFromItsStorageBytes() throws Exception {
        StorageFile made = StorageFile.fromJson(file(hex(16, "05")), null);
        byte[] bytes = StorageFile.toBytes(made);
        assertEquals(154 + 32, bytes.length);

        StorageFile read = StorageFile.fromStorageBytes(99L, bytes, null);
        assertEquals(20L, read.getFileSize());
        assertEquals(32L, read.getPhysicalSize());
        assertEquals(99L, read.getLastModified());
        assertEquals(made.getFileName(), read.getFileName());
        assertArrayEquals(made.getKeyRo(), read.getKeyRo());
        assertArrayEquals(new byte[]{10, 11, 12, 13}, read.getKeyDeriveInfo());
        assertTrue(read.getAccessRights().isBleHardware());
        assertArrayEquals(made.readData(0, 32), read.readData(0, 32));
    }

    @Test
    public void aKeyThatIsNotSixteenHexBytesIsRefused() throws Exception {
        for (String bad : new String[]{hex(15, "05"), "zz" + hex(15, "05")}) {
            try {
                StorageFile.fromJson(file(bad), null);
                fail(bad);
            } catch (CryptoException2 expected) {
                assertEquals("Key RO not valid", expected.getMessage());
            }
        }
    }
}
