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

        TransferPacket packet = new TransferPacket(0x0102030405060708L, primary, secondary, new byte[]{9});
        byte[] out = packet.getEncodedData();

        assertEquals(40, out.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOfRange(out, 0, 8));
        assertArrayEquals(primary.toBytes(), Arrays.copyOfRange(out, 8, 24));
        assertArrayEquals(secondary.toBytes(), Arrays.copyOfRange(out, 24, 40));
        assertEquals(primary.getFilename(), packet.getMessageId());
        assertEquals(0, packet.getPayload().length);
    }
}
