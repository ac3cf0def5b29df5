package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmerex.mobile.sdk.hce.HceServiceState;
import com.telmerex.mobile.sdk.plugin.AddressingMode2;

import org.junit.Test;

/**
 * The AID that the card-emulation service registers for a session, and the session's states.
 */
public class HceSessionTest {

    @Test
    public void aidCarriesHeaderSerialAndMode() throws Exception {
        assertEquals("A00000035700071234567801" + "00000000",
                new HceSession(0x12345678L, AddressingMode2.MobileAppIdMode).buildAid());
        // Only the low 32 bits of the serial are used, and the project id mode is 00.
        assertEquals("A0000003570007000000FF00" + "00000000",
                new HceSession(0x1000000FFL, AddressingMode2.ProjectIdMode).buildAid());
    }

    @Test
    public void sessionIsEnabledOnlyInTheEnabledState() {
        HceSession session = new HceSession(7L, AddressingMode2.ProjectIdMode);
        assertFalse(session.isEnabled());
        session.setState(HceServiceState.ServiceStateEnabled);
        assertTrue(session.isEnabled());
        session.setState(HceServiceState.ServiceStateEnabled_HCE_busy);
        assertTrue(session.isBusy());
        assertTrue(session.isEnabledBusy());
        assertFalse(session.isEnabled());
    }
}
