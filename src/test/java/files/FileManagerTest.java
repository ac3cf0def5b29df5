package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.response.ResponseMessage;

import evvirex.FileDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.CoreClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileManagerTest {
    private static final byte[] FILE_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    @Test
    public void aFileTheBackendSendsIsStoredUntilItIsRemoved() throws Exception {
        CoreClient core = new CoreClient();
        new FileManager(core.getClient()).handleFileUpdate(update("DEPLOYED"));

        FileManager reloaded = new FileManager(core.getClient());
        reloaded.loadFiles();
        Callback2 file = reloaded.getFileByName(new ProjectFileName(42L, FILE_ID));
        assertEquals(Callback2.FileState.deployed, file.getFileState());
        assertEquals(1, reloaded.getFilesByState(Callback2.FileState.deployed).size());
        assertEquals(0, reloaded.getFilesByState(Callback2.FileState.available).size());

        reloaded.handleFileUpdate(update("REMOVED"));
        assertTrue(reloaded.getFiles().isEmpty());
        assertTrue(core.getStorage().loadFiles().isEmpty());
        try {
            reloaded.getFile(new FileIdentifier(42L, FILE_ID));
            fail();
        } catch (ResponseMessage expected) {
            assertEquals(ResultCode.FILE_NOT_FOUND.getCode(), expected.getErrorInfo().getError().getCode());
        }
    }

    @Test
    public void onlyAFileThePluginStillHoldsActiveIsDeactivatedThere() throws Exception {
        CoreClient core = new CoreClient();
        FileManager files = new FileManager(core.getClient());
        files.handleFileUpdate(update("DEPLOYED"));
        Callback2 file = files.getFile(new FileIdentifier(42L, FILE_ID));

        files.activateFile(file);
        assertTrue(file.isEnabledFromRecord());
        core.getCalls().clear();
        files.handleDeactivatedFile(file);
        assertFalse(file.isEnabledFromRecord());
        assertFalse(core.getCalls().toString().contains("saveItem"));

        files.activateFile(file);
        core.getCalls().clear();
        files.deactivateFile(file, false);
        assertFalse(file.isEnabledFromRecord());
        assertTrue(core.getCalls().toString().contains("saveItem"));
        core.getStorage().loadFiles();
        assertFalse(((Callback2) core.getStorage().loadFiles().get(0)).isEnabledFromRecord());
    }

    private static FileDataSet update(String state) throws Exception {
        return FileDataSet.fromJson(new JSONObject().put("fileId", "AQIDBAUGBwgJCgsM").put("projectId", 42L)
            .put("fileStateSdk", state).put("metaUpdate", false));
    }
}
