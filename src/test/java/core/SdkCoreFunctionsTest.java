/*
 * Checks how SdkCoreFunctions activates and deactivates radio interfaces for a registered core,
 * and how a successful unregistration clears it. Setup gives a Robolectric phone Bluetooth LE,
 * switched on, and no NFC host card emulation. It takes a registered core from
 * FakesKt.registeredCore() and records each interface state change in heard as "interface state"
 * text. It also stores the interfaces the core's config offers. The tests check interface validity
 * directly and the reported states through awaitHeard.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;

import evlelio.RfStateListener;

import testing.FakesKt;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkCoreFunctionsTest {
    /**
     * A concurrent list, so additions from the listener and reads in awaitHeard need no locking.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private SdkCoreFunctions core;

    /** A phone with Bluetooth LE (on) and no NFC card emulation; the core registered with what it offers. */
    @Before
    public void startCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        core = FakesKt.registeredCore();
        core.setStateListener((RfStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RfStateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onInterfaceStateChanged")) heard.add(args[0] + " " + args[1]);
                    return null;
                }));
        // What a registration stores: the interfaces that the plugin offers.
        core.storeInterfaces(core.getConfig());
    }

    @Test
    public void aRegisteredBleInterfaceIsActivatedThroughThePluginAndAnUnregisteredOneIsRefused() throws Exception {
        // With Bluetooth LE offered at setup, BLE_PERIPHERAL is allowed before any activation.
        assertTrue(core.isAllowed(d.BLE_PERIPHERAL));

        core.checkout(d.BLE_PERIPHERAL);

        assertTrue(core.isValid(d.BLE_PERIPHERAL));
        awaitHeard(RfInterface.BLE_PERIPHERAL + " " + RfInterfaceState.ACTIVATED);
        try {
            // Host card emulation is switched off at setup. So checkout refuses HCE with
            // INTERFACE_NOT_REGISTERED and leaves it invalid.
            core.checkout(d.HCE);
            fail("HCE is not registered");
        } catch (MessageSdkException e) {
            assertEquals(ResultCode.INTERFACE_NOT_REGISTERED.getCode(), e.getErrorInfo().getError().getCode());
        }
        assertFalse(core.isValid(d.HCE));

        // Deactivation clears isValid at once, while the DEACTIVATED report is awaited because it
        // can arrive later.
        core.deactivate(d.BLE_PERIPHERAL);

        assertFalse(core.isValid(d.BLE_PERIPHERAL));
        awaitHeard(RfInterface.BLE_PERIPHERAL + " " + RfInterfaceState.DEACTIVATED);
        // The radio library reports the activation too; the listener hears it once.
        assertEquals(1, heard.stream().filter(e -> e.endsWith(" " + RfInterfaceState.ACTIVATED)).count());
    }

    @Test
    public void aSuccessfulUnregistrationWipesTheRegistrationAndTheActivatedInterfaces() throws Exception {
        core.checkout(d.BLE_CENTRAL);
        assertTrue(core.isConnected());

        // A fresh ErrorInfo handed to addMonitor is taken as the successful unregistration's
        // result. Afterwards the core is disconnected, its stored registration is gone and the
        // activated BLE_CENTRAL is no longer valid.
        core.addMonitor(new ErrorInfo());

        assertFalse(core.isConnected());
        assertFalse(core.loadRegisteredState());
        assertFalse(core.isValid(d.BLE_CENTRAL));
    }

    /**
     * Checks heard every 100 ms for up to five seconds without running the main looper. It then
     * asserts, putting the events heard so far in the failure message.
     */
    private void awaitHeard(String event) throws InterruptedException {
        for (int i = 0; i < 50 && !heard.contains(event); i++) {
            Thread.sleep(100);
        }
        assertTrue(heard + " lacks " + event, heard.contains(event));
    }
}
