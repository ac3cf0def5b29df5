/*
 * Checks LcMessageMapper.toLcMessage on a Message2 parsed from JSON that comes from the project
 * side. The mapped message must take the message id as its text and PLAIN as its mode, and the
 * lcproj source string must become LC_PROJ.
 */
package sdk.impl;

import static org.junit.Assert.assertEquals;

import app.telmerex.model.Message2;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.LcMessageSource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LcMessageMapperTest {

    @Test
    public void anIncomingProjectMessageBecomesAPlainLcMessageFromTheProject() throws Exception {
        JSONObject json = new JSONObject()
                .put("messageId", "m-1")
                .put("source", "lcproj")
                .put("sourceId", 42L)
                .put("destination", "lcmob")
                .put("data", "AQI=");

        LcMessage message = LcMessageMapper.toLcMessage(Message2.fromJson(json));

        // The text is expected to carry messageId, not the data field.
        assertEquals("m-1", message.getText());
        assertEquals(LcMessageMode.PLAIN, message.getMode());
        assertEquals(LcMessageSource.LC_PROJ, message.getSource());
    }
}
