/*
 * Checks the byte layout of a TransferPacket: a four-byte session id, then the primary name's
 * bytes, then the secondary name's bytes, with the primary's file name as the message id.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.telmerex.model.ProjectFileName;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferPacketTest {

    @Test
    public void encodesSessionIdThenPrimaryThenSecondaryAndIsNamedByPrimary() throws Exception {
        byte[] fileId = new byte[12];
        Arrays.fill(fileId, (byte) 7);
        ProjectFileName primary = new ProjectFileName(1, fileId);
        ProjectFileName secondary = new ProjectFileName(2, fileId);

        TransferPacket packet = new TransferPacket(0x01020304L, primary, secondary, new byte[]{9});
        byte[] out = packet.getEncodedData();

        // Four bytes of session id plus two 16-byte names give 36, so the payload byte 9 is not
        // part of the encoding.
        assertEquals(36, out.length);
        // The session id 0x01020304 is written big-endian, most significant byte first.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Arrays.copyOfRange(out, 0, 4));
        assertArrayEquals(primary.toBytes(), Arrays.copyOfRange(out, 4, 20));
        assertArrayEquals(secondary.toBytes(), Arrays.copyOfRange(out, 20, 36));
        assertEquals(primary.getFilename(), packet.getMessageId());
        assertEquals(0, packet.getPayload().length);
    }
}
