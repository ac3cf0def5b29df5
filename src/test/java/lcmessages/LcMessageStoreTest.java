package lcmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.telmerex.model.Message2;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.common.TimeOfDay;

import files.FileIdentifier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.CoreClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LcMessageStoreTest {
    private static final FileIdentifier FILE = new FileIdentifier(42L, new byte[12]);

    @Test
    public void queuedMessagesGoOutAsOneBatchAndLeaveOnceTheBackendTookThem() throws Exception {
        CoreClient core = new CoreClient();
        LcMessageStore store = new LcMessageStore(core.getClient());
        store.initCounter();
        store.store(TimeOfDay.MOB, LcFileType.LCPROJ, FILE, 7L, "instance-1", d.UNKNOWN, new byte[]{1});
        store.store(TimeOfDay.LCPROJ, LcFileType.LCPROJ, FILE, 7L, "instance-1", d.HCE, new byte[]{2});
        assertEquals(2, store.countPending());

        store.markPending();
        store.store(TimeOfDay.MOB, LcFileType.LCPROJ, FILE, 7L, "instance-1", d.UNKNOWN, new byte[]{3});
        JSONArray batch = store.getPendingMessages();
        assertEquals(2, batch.length());
        assertEquals("lcmob", batch.getJSONObject(0).getString("source"));
        assertEquals("instance-1", batch.getJSONObject(0).getString("sourceId"));
        assertEquals("lcproj", batch.getJSONObject(1).getString("source"));
        assertEquals(42L, batch.getJSONObject(1).getJSONObject("fileInfo").getLong("projectId"));

        store.removeAllPending();
        assertEquals(1, store.countPending());
        assertEquals(1, core.getStorage().loadLcMessageCounter());
        store.initCounter();
        assertEquals(1, store.countPending());
    }

    @Test
    public void anIncomingMessageIsProcessedOnceAndConfirmedWithItsResult() throws Exception {
        CoreClient core = new CoreClient();
        LcMessageStore store = new LcMessageStore(core.getClient());
        JSONObject forApp = message("m1", "lcmob");

        Message2 first = store.process(forApp);
        assertTrue(first.isValid());
        assertNull(store.process(forApp));
        assertFalse(store.process(message("m2", "lcproj")).isValid());

        JSONArray processed = store.getProcessed();
        assertEquals(2, processed.length());
        assertEquals("PROCESSED", processed.getJSONObject(0).getString("result"));
        assertEquals("IGNORED", processed.getJSONObject(1).getString("result"));
        assertEquals(2, core.getStorage().countProcessedLcMessages());
        assertTrue(store.isRunning());

        store.removeProcessed();
        assertEquals(0, store.getProcessed().length());
        assertEquals(0, core.getStorage().countProcessedLcMessages());
        assertFalse(store.isRunning());
    }

    private static JSONObject message(String id, String destination) throws Exception {
        return new JSONObject().put("messageId", id).put("source", "lcproj").put("sourceId", 1)
            .put("destination", destination).put("data", "AQI=");
    }
}
