/*
 * Drives OperationHandler with JSON requests in the LC caller's format. It deploys a 32-byte file,
 * lists it through a separate FileOperations on the same FileManager, overwrites the second half,
 * and reads back all 32 bytes. It then checks that a write running past the file end and an
 * apiVersion of 2 each return an error code. The store is initialised in the constructor, so each
 * test instance starts with its own.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;

import file.storage.FileManager;

import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OperationHandlerTest {
    private final FileManager files;
    private final OperationHandler handler;

    /**
     * The store is initialised with SW_PROTECTION before the handler is built on the same
     * FileManager.
     */
    public OperationHandlerTest() throws Exception {
        files = new FileManager(RuntimeEnvironment.getApplication());
        files.initStore(ActivityDeliveryPassBinding.SW_PROTECTION);
        handler = new OperationHandler(files, new InterfaceManager());
    }

    /**
     * Returns count copies of value, Base64-encoded. For example, bytes(4, 1) encodes the four
     * bytes {1, 1, 1, 1}.
     */
    private static String bytes(int count, int value) {
        byte[] out = new byte[count];
        Arrays.fill(out, (byte) value);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * This is the envelope every request shares. A later put on the same key, such as apiVersion,
     * replaces the value.
     */
    private JSONObject request(String operation) throws Exception {
        return new JSONObject().put("operation", operation).put("caller", "LC").put("apiVersion", 3);
    }

    @Test
    public void aDeployedFileIsListedWrittenAndReadBackThroughLcCommands() throws Exception {
        ProjectFileName fileName = new ProjectFileName(7, "fileABCDEFGH".getBytes());
        JSONObject name = ProjectFileName.toJson(fileName);
        JSONObject file = new JSONObject().put("fileName", name).put("fileSize", 32).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", true).put("hce", true))
                .put("keyDeriveInfo", bytes(4, 1)).put("data", bytes(32, 0x11));
        // All seven key and hash fields get the same 16 bytes of 0x22, and the test never checks
        // them.
        for (String key : new String[]{"keyK2ROHash", "keyK2RWHash", "keyK2WOHash", "keyK2EHash", "keyRO", "keyRW", "keyWO"}) {
            file.put(key, bytes(16, 0x22));
        }
        JSONObject deployed = handler.execute(request("LC_DEPLOY_2").put("mainFileName", name)
                .put("fileList", new JSONArray().put(file)));
        // The full response is the failure message, so any error code it holds appears in the
        // report.
        assertEquals(deployed.toString(), "OK", deployed.getString("result"));
        // A second FileOperations sees the deployed file because it reads the same FileManager
        // store.
        assertEquals(Arrays.asList(fileName), new FileOperations(files, null, new InterfaceManager()).listFiles());

        // Offset 16 with 16 bytes covers bytes 16 to 31, which exactly fills the 32-byte file.
        JSONObject written = handler.execute(request("LC_WRITE").put("fileName", name).put("dataOffset", 16)
                .put("data", bytes(16, 0x33)));
        assertEquals(written.toString(), "OK", written.getString("result"));

        JSONObject read = handler.execute(request("LC_READ_2").put("mainFileName", name).put("fileList",
                new JSONArray().put(new JSONObject().put("fileName", name).put("dataOffset", 0).put("dataLength", 32))));
        // The first half stays 0x11 from the deploy, and the second half is 0x33 from the write.
        byte[] expected = new byte[32];
        Arrays.fill(expected, 0, 16, (byte) 0x11);
        Arrays.fill(expected, 16, 32, (byte) 0x33);
        assertEquals(read.toString(), Base64.getEncoder().encodeToString(expected),
                read.getJSONArray("fileList").getJSONObject(0).getString("data"));

        // Offset 24 plus 16 bytes reaches 40, which is past the 32-byte fileSize, so the write is
        // rejected.
        JSONObject outOfRange = handler.execute(request("LC_WRITE").put("fileName", name).put("dataOffset", 24)
                .put("data", bytes(16, 0x44)));
        assertEquals("INVALID_PARAMETER", outOfRange.getString("errorCode"));
        // This request has no file fields, yet the answer is WRONG_API_VERSION. The version error
        // is reported in place of any missing-field error.
        assertEquals("WRONG_API_VERSION", handler.execute(request("LC_READ_2").put("apiVersion", 2)).getString("errorCode"));
    }
}
