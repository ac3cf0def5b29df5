/*
 * Tests file handling in two ways. A registered SdkCoreFunctions from FakesKt is given file
 * updates through setFilter2 and keeps, lists and drops the file accordingly. A FileManager over
 * CoreClient is used to read the recorded calls and show when deactivation saves the file.
 * update() builds the FileDataSet that both tests feed in, differing only by state.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.error.MessageSdkException;

import core.SdkCoreFunctions;

import evvirex.FileDataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.CoreClient;
import testing.FakesKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileManagerTest {
    /**
     * The bytes the tests look the file up by; update's fileId text must name the same identifier,
     * since every lookup after an update uses FILE_ID.
     */
    private static final byte[] FILE_ID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    @Test
    public void aFileTheBackendSendsIsKeptByTheCoreUntilItIsRemoved() throws Exception {
        SdkCoreFunctions core = FakesKt.registeredCore();
        // A DEPLOYED update makes the file known as deployed, listed under that state only and
        // first among the pending items.
        core.setFilter2(update("DEPLOYED"));

        Callback2 file = core.resolveItem(new ProjectFileName(42L, FILE_ID));
        assertEquals(Callback2.FileState.deployed, file.getFileState());
        assertEquals(1, core.listItemsByState(Callback2.FileState.deployed).size());
        assertEquals(0, core.listItemsByState(Callback2.FileState.available).size());
        assertEquals(Callback2.FileState.deployed, ((Callback2) core.getPending().get(0)).getFileState());

        // A REMOVED update drops the file from both the item list and the pending list, after
        // which findItem throws with FILE_NOT_FOUND.
        core.setFilter2(update("REMOVED"));
        assertTrue(core.listItems().isEmpty());
        assertTrue(core.getPending().isEmpty());
        try {
            core.findItem(new FileIdentifier(42L, FILE_ID));
            fail();
        } catch (MessageSdkException expected) {
            assertEquals(ResultCode.FILE_NOT_FOUND.getCode(), expected.getErrorInfo().getError().getCode());
        }
    }

    @Test
    public void onlyAFileThePluginStillHoldsActiveIsDeactivatedThere() throws Exception {
        CoreClient core = new CoreClient();
        FileManager files = new FileManager(core.getClient());
        files.handleFileUpdate(update("DEPLOYED"));
        Callback2 file = files.getFile(new FileIdentifier(42L, FILE_ID));

        // Calls are cleared after activation, so only what the deactivation does is checked.
        files.activateFile(file);
        assertTrue(file.isEnabledFromRecord());
        core.getCalls().clear();
        // handleDeactivatedFile turns the file's flag off without a saveItem call.
        files.handleDeactivatedFile(file);
        assertFalse(file.isEnabledFromRecord());
        assertFalse(core.getCalls().toString().contains("saveItem"));

        files.activateFile(file);
        core.getCalls().clear();
        // deactivateFile with false does call saveItem, and the file loaded back from storage is
        // disabled, so the change was stored.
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
