/*
 * Tests DeviceInfoManager over CoreClient's recording client. Info set as pending goes out with
 * sendPending, and while one info is in flight a second sendPending sends nothing. requeue puts an
 * in-flight info back, merged under the newer pending one, and a send that throws leaves the info
 * queued for the next sendPending.
 */
package devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.request.RequestMessage;
import com.telmerex.mobile.sdk.types.BluenetProtocol;

import device.DeviceInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.CoreClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceInfoManagerTest {

    @Test
    public void oneInfoIsInFlightAndAFailedOneIsQueuedAgainUnderANewerOne() throws Exception {
        CoreClient core = new CoreClient();
        DeviceInfoManager manager = new DeviceInfoManager(core.getClient());
        DeviceInfo2 full = new DeviceInfo2();
        full.setModel("Pixel");
        full.setPushToken("old");
        // The first info goes out at once and occupies the in-flight slot that getPending then
        // returns.
        manager.setPending(full);
        manager.sendPending();

        DeviceInfo2 token = new DeviceInfo2();
        token.setPushToken("new");
        manager.setPending(token);
        // The second sendPending sends nothing while the first is in flight, so setStore appears
        // only once among the recorded calls.
        manager.sendPending();
        assertEquals(1, core.getCalls().stream().filter(c -> c.getFirst().equals("setStore")).count());

        // Requeuing the in-flight info empties the slot; the next send is a merge in which the
        // newer push token "new" wins and the model "Pixel", absent from the newer info, comes
        // from the requeued one.
        manager.requeue(manager.getPending());
        assertNull(manager.getPending());
        manager.sendPending();
        DeviceInfo2 resent = manager.getPending();
        assertEquals("Pixel", resent.getModel());
        assertEquals("new", resent.getPushToken());
    }

    @Test
    public void aRefusedSendStaysQueuedAndTheStoredInfoHasEveryField() throws Exception {
        CoreClient core = new CoreClient();
        // Every send now throws RequestMessage, which sendPending passes on to the caller.
        core.setFailSend(true);
        DeviceInfoManager manager = new DeviceInfoManager(core.getClient());
        DeviceInfo2 info = new DeviceInfo2();
        info.setPushType(BluenetProtocol.FCM);
        manager.setPending(info);
        try {
            manager.sendPending();
            fail();
        } catch (RequestMessage expected) {
        }
        // After the throw nothing is in flight, yet the info stays queued: the next successful
        // sendPending sends that same object.
        assertNull(manager.getPending());
        core.setFailSend(false);
        manager.sendPending();
        assertSame(info, manager.getPending());

        DeviceInfo2 stored = manager.getStored();
        // The stored info starts with push type NONE, so a diff against the FCM info reports FCM,
        // and a diff of an info with itself carries no data.
        assertEquals(BluenetProtocol.NONE, stored.getPushType());
        assertFalse(DeviceInfo2.diff(stored, stored).hasData());
        assertEquals(BluenetProtocol.FCM, DeviceInfo2.diff(stored, info).getPushType());
    }
}
