/*
 * This test encodes three records into one buffer, two of which share tag 5. It checks that
 * TlvStream.findRecord returns the first record with a given tag and throws f_2 for a tag that is
 * absent.
 */
package app.ble3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.X.f_2;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TlvStreamTest {

    @Test
    public void findsTheFirstRecordOfATagAndRefusesAMissingOne() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(TlvStream.encodeRecord(1, new byte[]{9, 8, 7}));
        // 0x1234 is stored as two bytes, high byte first, as the first lookup shows.
        data.write(TlvStream.encodeShortRecord(5, 0x1234));
        data.write(TlvStream.encodeRecord(5, new byte[]{1}));
        TlvStream stream = new TlvStream();
        stream.setData(data.toByteArray());

        // The first record of tag 5 wins over the later one holding {1}.
        assertArrayEquals(new byte[]{0x12, 0x34}, stream.findRecord(5).getValue());
        assertArrayEquals(new byte[]{9, 8, 7}, stream.findRecord(1).getValue());
        // A missing tag has to throw f_2, and returning anything fails the test.
        try {
            stream.findRecord(2);
            fail();
        } catch (f_2 expected) {
        }
    }
}
