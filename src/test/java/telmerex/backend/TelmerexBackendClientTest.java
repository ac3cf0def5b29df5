/*
 * Checks, under Robolectric, how TelmerexBackendClient.normalizeBackendUrl treats a backend URL. A
 * padded https address comes back trimmed with a slash appended. An http address throws a
 * ConnectionException that carries the INVALID_BACKEND_PARAMETERS code.
 */
package telmerex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.model.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TelmerexBackendClientTest {

    @Test
    public void onlyAnHttpsBackendUrlIsTakenAndItEndsInASlash() throws Exception {
        // Every constructor argument is null, so the test relies on normalizeBackendUrl using none
        // of these collaborators.
        TelmerexBackendClient client = new TelmerexBackendClient(
                null, null, null, null, null, null, null, null, null, null, null);

        assertEquals("https://backend.example/", client.normalizeBackendUrl(" https://backend.example "));
        try {
            client.normalizeBackendUrl("http://backend.example");
            fail();
        } catch (ConnectionException expected) {
            // The exception's error code must equal what b() gives for INVALID_BACKEND_PARAMETERS.
            assertEquals(ErrorCode.INVALID_BACKEND_PARAMETERS.b(), expected.getErrorInfo().getError().getCode());
        }
    }
}
