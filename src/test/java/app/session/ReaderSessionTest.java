/*
 * Drives ReaderSession through lookupValue with JSON text. After reset and acceptRequest, an
 * LC_DEPLOY_2 of a 32-byte file followed by an LC_READ_2 must return the same data. A string that
 * is not JSON must throw an exception carrying the general error code. The session listener is a
 * proxy that does nothing, so the test relies only on the returned answers.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.sdk.session.SessionListener;
import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.C.a_2;
import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import util.ByteEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderSessionTest {
    /**
     * KEY is 16 bytes. The file data is KEY twice, which gives the 32 bytes the deploy declares as
     * fileSize.
     */
    private static final byte[] KEY = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF};

    @Test
    public void aFileDeployedThroughTheSessionIsReadBackAndABrokenRequestFailsAsAGeneralError() throws Exception {
        // Every listener method returns null, so the session's callbacks have no effect.
        SessionListener listener = (SessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionListener.class}, (proxy, method, args) -> null);
        ReaderSession session = new ReaderSession(RuntimeEnvironment.getApplication(), listener);
        // The session is reset and then given SW_PROTECTION before the first lookupValue.
        session.reset();
        session.acceptRequest(ActivityDeliveryPassBinding.SW_PROTECTION);

        JSONObject name = ProjectFileName.toJson(new ProjectFileName(7, "fileABCDEFGH".getBytes()));
        JSONObject file = new JSONObject().put("fileName", name).put("fileSize", 32).put("fileType", 1)
                .put("rfInterfaces", new JSONObject().put("ble", true).put("hce", true))
                .put("keyDeriveInfo", ByteEncoder.encode(new byte[]{1, 2, 3, 4})).put("data", ByteEncoder.encode(twice(KEY)));
        for (String key : new String[]{"keyK2ROHash", "keyK2RWHash", "keyK2WOHash", "keyK2EHash", "keyRO", "keyRW", "keyWO"}) {
            file.put(key, ByteEncoder.encode(KEY));
        }
        JSONObject deploy = new JSONObject().put("operation", "LC_DEPLOY_2").put("caller", "LC").put("apiVersion", 3)
                .put("mainFileName", name).put("fileList", new JSONArray().put(file));
        // lookupValue takes the request as JSON text and returns the answer as JSON text.
        JSONObject answer = new JSONObject(session.lookupValue(deploy.toString()));
        assertEquals(answer.toString(), "OK", answer.getString("result"));
        JSONObject read = new JSONObject(session.lookupValue(new JSONObject().put("operation", "LC_READ_2")
                .put("caller", "LC").put("apiVersion", 3).put("mainFileName", name).put("fileList", new JSONArray()
                        .put(new JSONObject().put("fileName", name).put("dataOffset", 0).put("dataLength", 32))).toString()));
        // Both sides are encoded with ByteEncoder, so the read must return exactly the deployed
        // bytes.
        assertEquals(read.toString(), ByteEncoder.encode(twice(KEY)), read.getJSONArray("fileList").getJSONObject(0).getString("data"));

        // Input that is not JSON must throw instead of returning an answer. The caught error's
        // code is compared with GENERAL_ERROR's.
        try {
            session.lookupValue("not json");
            fail("a request that is no JSON was answered");
        } catch (a_2 e) {
            assertEquals(h_2.GENERAL_ERROR.b(), e.getErrorInfo().getError().getCode());
        }
    }

    /**
     * copyOf makes an array of twice the length with the second half zero, and arraycopy then
     * fills that half with the key. A 16-byte key gives 32 bytes.
     */
    private static byte[] twice(byte[] key) {
        byte[] both = Arrays.copyOf(key, 2 * key.length);
        System.arraycopy(key, 0, both, key.length, key.length);
        return both;
    }
}
