/*
 * Drives the shared WalletRouter with one Google or Samsung wallet type per test and records each
 * WalletCallback call as a short string in heard. The Google and Samsung runs check the exact
 * order of those strings. The third test hands WlSamsungWallet a local stub of the wallet service
 * and records the provider argument of addListener. Activities come from Robolectric with setup(),
 * so they are created, started and resumed.
 */
package com.galvavel.tapsdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import com.nxp.mifare2go.aidl.WalletListener;
import com.nxp.mifare2go.aidl.WalletService;
import java.util.ArrayList;
import java.util.List;
import listeners.WalletCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The virtual fob screen's wallet calls, routed to each wallet's handler on a device with no wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletRouterTest {

    /**
     * Filled by callback in call order and compared whole, so an extra or missing callback fails
     * the test.
     */
    private final List<String> heard = new ArrayList<>();
    private final WalletCallback callback = new WalletCallback() {
        // A status change is recorded as its status and reason only; the message and type are
        // dropped.
        @Override public void onWalletStatusChanged(WlWalletStatus status, WlWalletErrorReason reason, String message, WlWalletType type) {
            heard.add(status + " " + reason);
        }
        @Override public void onWalletAdded(WlWalletType type) { heard.add("added " + name(type)); }
        @Override public void onProvisioningBlob(String blob, WlWalletType type) { heard.add("blob " + name(type)); }
        @Override public void onCardEligibilityChanged(boolean eligible, WlWalletType type) { heard.add("eligibility " + name(type)); }
        @Override public void onWalletLaunchRequested(boolean launch, WlWalletType type) { heard.add("launch " + launch + " " + name(type)); }
    };

    /**
     * Any type other than the Google instance is named samsung.
     */
    private static String name(WlWalletType type) {
        return type == WlWalletType.GoogleWalletType.INSTANCE ? "google" : "samsung";
    }

    /** Google: connected at once; a pass request finds no active wallet, so no token and no error reach the screen. */
    @Test
    public void googleWalletWithoutActiveWalletGivesNoToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same immutable one-element list is passed to every router call that takes a list.
        List<WlWalletType> google = List.of(WlWalletType.GoogleWalletType.INSTANCE);
        WalletRouter.INSTANCE.connectWallets(activity, callback, google, true);
        WalletRouter.INSTANCE.openWallet(activity, WlWalletType.GoogleWalletType.INSTANCE);
        WalletRouter.INSTANCE.addCard(activity, WlWalletType.GoogleWalletType.INSTANCE);
        // the wallet-creation screen's result (request 42069) asks for the token again
        WalletRouter.INSTANCE.handleActivityResult(activity, 42069, google);
        // A second result, under request code 1 rather than 42069.
        WalletRouter.INSTANCE.handleActivityResult(activity, 1, google);
        // Lets main-thread work queued by the calls so far run before the refresh.
        shadowOf(Looper.getMainLooper()).idle();
        WalletRouter.INSTANCE.refreshWallets(activity, google);
        WalletRouter.INSTANCE.addCard(activity, WlWalletType.GoogleWalletType.INSTANCE);
        // Five calls in all, in this order; onProvisioningBlob and onWalletStatusChanged are never
        // called in this run.
        assertEquals(List.of("launch true google", "eligibility google", "added google", "added google",
                "launch false google"), heard);
    }

    /** Samsung: the pay service needs its permission; a denial and a pass request without the service are unavailable. */
    @Test
    public void samsungWalletWithoutServiceIsUnavailable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<WlWalletType> samsung = List.of(WlWalletType.SamsungWalletType.INSTANCE);
        WalletRouter.INSTANCE.connectWallets(activity, callback, samsung, true);
        // The denied grant result gives the first entry, UNAVAILABLE with
        // PERMISSION_DENIED_SAMSUNG.
        WalletRouter.INSTANCE.onRequestPermissionsResult(activity, 69420, new int[] {PackageManager.PERMISSION_DENIED}, samsung);
        // With no pay service connected, the pass request gives UNAVAILABLE with
        // CANNOT_CONNECT_SAMSUNG.
        WalletRouter.INSTANCE.addCard(activity, WlWalletType.SamsungWalletType.INSTANCE);
        assertEquals(List.of("UNAVAILABLE PERMISSION_DENIED_SAMSUNG", "UNAVAILABLE CANNOT_CONNECT_SAMSUNG"), heard);
    }

    /** Samsung: opening the wallet asks the connected pay service with the service provider's code. */
    @Test
    public void samsungEligibilityCheckNamesTheServiceProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects the provider string of each addListener call.
        List<String> providers = new ArrayList<>();
        // The stub answers every wallet call without doing anything; only addListener records.
        WalletService.WalletServiceStub service = new WalletService.WalletServiceStub() {
            @Override public void requestState(String provider, WalletListener listener) { }
            @Override public void addListener(String provider, WalletListener listener) { providers.add(provider); }
            @Override public void removeListener(String provider, WalletListener listener) { }
            // asBinder returns the stub itself, which is also the IBinder handed to
            // onServiceConnected.
            @Override public IBinder asBinder() { return this; }
        };
        // attachInterface makes queryLocalInterface for this descriptor return the stub itself
        // rather than a proxy.
        service.attachInterface(service, "com.nxp.mifare2go.aidl.IM2GOWallet");
        // The service is reported connected and disconnected under this same component name.
        ComponentName name = new ComponentName("com.samsung.android.spay", "WalletService");
        // The connection is handed over directly; no bindService happens in this test.
        WlSamsungWallet.INSTANCE.onServiceConnected(name, service);
        WalletRouter.INSTANCE.openWallet(activity, WlWalletType.SamsungWalletType.INSTANCE);
        // Reports the disconnect to the shared WlSamsungWallet once the open has run.
        WlSamsungWallet.INSTANCE.onServiceDisconnected(name);
        // Exactly one addListener call, whose provider argument is a JSON object with the spCode
        // field.
        assertEquals(List.of("{\"spCode\":\"SP_RENSATRO\"}"), providers);
    }
}
