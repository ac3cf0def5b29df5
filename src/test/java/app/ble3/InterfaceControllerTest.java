/*
 * This test wires an InterfaceController to a CallbackDispatcher and to a SessionListener made as
 * a dynamic proxy. The proxy keeps the arguments of each onStateChanged call. Two packets arrive
 * from the same reader: one that starts with the 00 marker and one that starts with 01. Only the
 * first packet reaches the listener, and the object it passes carries the packet's mode, its scan
 * response bytes, the reader's UUID and its BluetoothDevice.
 */
package app.ble3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.nfc.InterfaceManager;
import app.sdk.session.SessionListener;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.plugin.PluginInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterfaceControllerTest {

    @Test
    public void aReaderPacketReachesTheListenerAsItsAdvertisementAndABrokenOneIsDropped() throws Exception {
        List<Object[]> states = new ArrayList<>();
        // Only onStateChanged arguments are kept, and every proxied method returns null.
        SessionListener listener = (SessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStateChanged")) states.add(args);
                    return null;
                });
        InterfaceManager manager = new InterfaceManager();
        InterfaceController controller = new InterfaceController(RuntimeEnvironment.getApplication());
        CallbackDispatcher dispatcher = new CallbackDispatcher(listener, controller);
        // The same InterfaceManager and listener are handed both to the controller and to the
        // object passed alongside the dispatcher.
        controller.configure(dispatcher, new com.telmerex.mobile.sdk.X.d(manager, listener), manager);
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        UUID readerId = UUID.randomUUID();

        // marker 00, tag 0 (mode) = 01 (SLEEP), tag 1 (scan response) = AA BB
        byte[] packet = {0x00, 0x00, 0x01, 0x01, 0x01, 0x02, (byte) 0xAA, (byte) 0xBB};
        // A packet from the BLE central interface, with the reader's id and device, which come
        // back in the listener's argument.
        controller.onPacketReceived(PluginInterface.BLE_Central, packet, true, 1234L, 20, 40, readerId, reader);
        // This packet has the same tag bytes as the first one but starts with 01 instead of the 00
        // marker.
        controller.onPacketReceived(PluginInterface.BLE_Central, new byte[]{0x01, 0x00, 0x01, 0x01}, true, 1L, 20, 40, readerId, reader);

        // Only the first packet led to a call, so the second one was dropped without reaching the
        // listener.
        assertEquals(1, states.size());
        assertEquals(d.BLE_CENTRAL, states.get(0)[0]);
        j_2 advertisement = (j_2) states.get(0)[1];
        assertEquals(j_2.a_2.SLEEP, advertisement.c());
        // Tag 1's value reaches the listener unchanged.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB}, advertisement.b());
        assertEquals(readerId, advertisement.e());
        assertEquals(reader, advertisement.a());
    }
}
