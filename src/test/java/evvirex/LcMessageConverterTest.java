/*
 * Tests LcMessageConverter.convert, which turns a message JSON into its wire form. The source and
 * destination values are mapped (MOB becomes lcmob, LCPROJ becomes lcproj), mobileAppInstanceId is
 * carried as sourceId, and fileInfo and data pass through unchanged. A source value it does not
 * know makes convert throw JSONException.
 */
package evvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LcMessageConverterTest {

    @Test
    public void anAppMessageToTheProjectCarriesItsSenderAndFileAndAnUnknownSourceIsRefused() throws Exception {
        JSONObject message = new JSONObject().put("source", "MOB").put("mobileAppInstanceId", "app-1")
                .put("destination", "LCPROJ").put("fileInfo", new JSONObject().put("projectId", 7))
                .put("data", "AQI=");

        JSONObject wire = LcMessageConverter.convert(message);

        assertEquals("lcmob", wire.getString("source"));
        assertEquals("app-1", wire.getString("sourceId"));
        assertEquals("lcproj", wire.getString("destination"));
        assertEquals(7, wire.getJSONObject("fileInfo").getInt("projectId"));
        assertEquals("AQI=", wire.getString("data"));
        try {
            // JSONObject.put changes the same object and returns it, so this call reuses the first
            // message with only its source replaced.
            LcMessageConverter.convert(message.put("source", "UNKNOWN"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
