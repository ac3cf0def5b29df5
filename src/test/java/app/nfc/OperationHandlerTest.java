package app.nfc;

import static org.junit.Assert.assertEquals;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;

import file.storage.FileManager;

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
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    private final OperationHandler handler;

    public OperationHandlerTest() throws Exception {
        FileManager files = new FileManager(RuntimeEnvironment.getApplication());
        files.initStore(ActivityDeliveryPassBinding.SW_PROTECTION);
        handler = new OperationHandler(files, new InterfaceManager());
    }

    private JSONObject request(String operation) throws Exception {
        return new JSONObject().put("operation", operation).put("caller", "LC").put("apiVersion", 3);
    }

    @Test
    public void aDeployedFileIsWrittenAndReadBackThroughLcCommands() throws Exception {
        JSONObject name = ProjectFileName.toJson(new ProjectFileName(7, "fileABCDEFGH".getBytes()));
        JSONObject file = new JSONObject().put("fileName", name).put("fileSize", 32).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", true).put("hce", true))
                .put("keyDeriveInfo", "01020304").put("data", KEY + KEY);
        for (String key : new String[]{"keyK2ROHash", "keyK2RWHash", "keyK2WOHash", "keyK2EHash", "keyRO", "keyRW", "keyWO"}) {
            file.put(key, KEY);
        }
        JSONObject deployed = handler.execute(request("LC_DEPLOY_2").put("mainFileName", name)
                .put("fileList", new JSONArray().put(file)));
        assertEquals(deployed.toString(), "OK", deployed.getString("result"));

        JSONObject written = handler.execute(request("LC_WRITE").put("fileName", name).put("dataOffset", 16)
                .put("data", "CAFE0000000000000000000000000001"));
        assertEquals(written.toString(), "OK", written.getString("result"));

        JSONObject read = handler.execute(request("LC_READ_2").put("mainFileName", name).put("fileList",
                new JSONArray().put(new JSONObject().put("fileName", name).put("dataOffset", 0).put("dataLength", 32))));
        assertEquals(read.toString(), KEY + "CAFE0000000000000000000000000001",
                read.getJSONArray("fileList").getJSONObject(0).getString("data"));

        JSONObject outOfRange = handler.execute(request("LC_WRITE").put("fileName", name).put("dataOffset", 24)
                .put("data", KEY));
        assertEquals("INVALID_PARAMETER", outOfRange.getString("errorCode"));
        assertEquals("WRONG_API_VERSION", handler.execute(request("LC_READ_2").put("apiVersion", 2)).getString("errorCode"));
    }
}
