/*
 * Tests EventDispatcher, built with null as its only argument, by registering listeners and
 * waiting on a CountDownLatch, because delivery may happen on another thread. One test checks that
 * an RF state change given as d.HCE and the rf package's NOT_HW_ENABLED reaches RfStateListener as
 * the api.types values RfInterface and RfInterfaceState. The other checks that a provisioning
 * listener removed with removeListener hears no further messages.
 */
package dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.api.types.AddressingMode;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;

import evlelio.RfStateListener;
import evlelio.TextListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import sdk.contract.ErrorStatus;

public class EventDispatcherTest {

    @Test
    public void anRfStateChangeReachesTheRfStateListenerInTheApisTerms() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher(null);
        final CountDownLatch called = new CountDownLatch(1);
        // AtomicReference carries the arguments from the delivering thread to the test thread,
        // with the latch ordering the write before the read.
        final AtomicReference<Object[]> seen = new AtomicReference<>();
        dispatcher.addRfStateListener(new RfStateListener() {
            @Override
            public void onInterfaceStateChanged(RfInterface rfInterface, RfInterfaceState state) {
                seen.set(new Object[]{rfInterface, state});
                called.countDown();
            }

            // The field callbacks stay empty; this test only needs the state change.
            @Override
            public void onFieldActivated(long id, AddressingMode addressingMode, RfInterface rfInterface) {
            }

            @Override
            public void onFieldDeactivated(long id, AddressingMode addressingMode, RfInterface rfInterface) {
            }
        });

        dispatcher.notifyRfStateChanged(d.HCE, com.telmerex.mobile.sdk.rf.RfInterfaceState.NOT_HW_ENABLED);

        assertTrue(called.await(5, TimeUnit.SECONDS));
        // d.HCE must map to NFC_HCE and NOT_HW_ENABLED to NOT_HARDWARE_ENABLED, and the array
        // compares both in one assertion.
        assertArrayEquals(new Object[]{RfInterface.NFC_HCE, RfInterfaceState.NOT_HARDWARE_ENABLED}, seen.get());
    }

    @Test
    public void aRemovedProvisioningListenerGetsNoMoreMessages() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher(null);
        final CountDownLatch called = new CountDownLatch(1);
        TextListener listener = new TextListener() {
            @Override
            public void onTextReceived(String text) {
                called.countDown();
            }

            @Override
            public void onMessage(ErrorStatus status) {
            }
        };
        dispatcher.addProvisioningListener(listener);

        // The listener is removed before any message is sent, so a one-second wait without a
        // countdown shows nothing was delivered within that second.
        dispatcher.removeListener(listener);
        dispatcher.notifyProvisioningMessage("provisioned");

        assertFalse(called.await(1, TimeUnit.SECONDS));
    }
}
