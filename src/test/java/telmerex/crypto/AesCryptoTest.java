/*
 * Round-trips a UTF-8 phrase through an initialized AesCrypto and fixes the sealed length. It also
 * checks that asking randomBytes for zero bytes throws c_2.
 */
package telmerex.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.x.c_2;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AesCryptoTest {

    @Test
    public void whatItEncryptsDecryptsBackAndNoRandomBytesAreRefused() throws Exception {
        AesCrypto crypto = new AesCrypto();
        crypto.init(new byte[16], AesCrypto.randomBytes(16));
        byte[] plain = "open the front door".getBytes(StandardCharsets.UTF_8);

        byte[] sealed = crypto.encrypt(plain);
        // The 19-byte phrase must seal to exactly 32 bytes.
        assertEquals(32, sealed.length);
        assertArrayEquals(plain, crypto.decrypt(sealed));
        try {
            AesCrypto.randomBytes(0);
            fail();
        } catch (c_2 expected) {
        }
    }
}
