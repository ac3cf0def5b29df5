/*
 * Tests the message queue of a registered SdkCoreFunctions. Outgoing messages queued by
 * encryptPayload and decryptPayload are read as one JSON batch by readHistory and dropped by
 * refresh. Incoming messages given to applyJson reach a DataListener once, on another thread, and
 * each gets a recorded result that sync clears along with the running state.
 */
package lcmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.push.LcFileType;

import core.SdkCoreFunctions;

import evlelio.DataListener;

import files.FileIdentifier;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdk.contract.MessageInfo;
import testing.FakesKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LcMessageStoreTest {
    /**
     * Project 42 with a twelve-byte file id; only the project id is checked in the batch.
     */
    private static final FileIdentifier FILE = new FileIdentifier(42L, new byte[12]);

    @Test
    public void theCoreSendsItsQueuedMessagesAsOneBatchAndDropsThemOnceTheBackendTookThem() throws Exception {
        SdkCoreFunctions core = FakesKt.registeredCore();
        // This device id is what the lcmob message carries as sourceId.
        core.setDeviceId("AAECAw==");
        core.encryptPayload(new byte[]{1}, LcFileType.LCPROJ, FILE);
        core.decryptPayload(new byte[]{2}, d.HCE, FILE);
        assertEquals(2, core.getRetryCount());

        // The message queued after close is left out of the batch, which holds the two queued
        // before it; after refresh only that third message is still counted.
        core.close();
        core.encryptPayload(new byte[]{3}, LcFileType.LCPROJ, FILE);
        JSONArray batch = core.readHistory();
        assertEquals(2, batch.length());
        // Batch order follows queue order: the encryptPayload message comes first with source
        // lcmob, and the decryptPayload message second with source lcproj and its file's project.
        assertEquals("lcmob", batch.getJSONObject(0).getString("source"));
        assertEquals("AAECAw==", batch.getJSONObject(0).getString("sourceId"));
        assertEquals("lcproj", batch.getJSONObject(1).getString("source"));
        assertEquals(42L, batch.getJSONObject(1).getJSONObject("fileInfo").getLong("projectId"));

        core.refresh();
        assertEquals(1, core.getRetryCount());
        assertEquals(1, core.getStatus());
    }

    @Test
    public void anIncomingMessageReachesTheAppOnceAndIsConfirmedWithItsResult() throws Exception {
        SdkCoreFunctions core = FakesKt.registeredCore();
        List<String> heard = new CopyOnWriteArrayList<>();
        core.addHandler((DataListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DataListener.class},
            (proxy, method, args) -> {
                if (method.getName().equals("onEvent")) heard.add(((MessageInfo) args[0]).getText());
                return null;
            }));

        // Three messages go in, one a repeat of m1 and one addressed to lcproj; only two results
        // are recorded, and the listener hears only m1.
        core.applyJson(message("m1", "lcmob"));
        core.applyJson(message("m1", "lcmob"));
        core.applyJson(message("m2", "lcproj"));

        JSONArray processed = core.getJsonStatus();
        assertEquals(2, processed.length());
        assertEquals("PROCESSED", processed.getJSONObject(0).getString("result"));
        assertEquals("IGNORED", processed.getJSONObject(1).getString("result"));
        assertTrue(core.isRunning());
        // Waits up to five seconds for the first delivery, then 200 ms more so that a second,
        // unwanted delivery would show in the list.
        for (int i = 0; i < 50 && heard.isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        assertEquals(List.of("m1"), heard);

        // After sync, the results and the retry count are both empty, and isRunning is false.
        core.sync();
        assertEquals(0, core.getJsonStatus().length());
        assertEquals(0, core.getRetryCount2());
        assertFalse(core.isRunning());
    }

    private static JSONObject message(String id, String destination) throws Exception {
        return new JSONObject().put("messageId", id).put("source", "lcproj").put("sourceId", 1)
            .put("destination", destination).put("data", "AQI=");
    }
}
