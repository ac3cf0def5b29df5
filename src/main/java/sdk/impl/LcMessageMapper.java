/*
 * Builds an LcMessage from a Message2 record: it copies the id, translates the channel and source
 * enums, stores the record's source id as the timestamp and keeps its data as the payload.
 */
package sdk.impl;

import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.LcMessageSource;
import app.telmerex.model.Message2;

public abstract class LcMessageMapper {
    public static LcMessage toLcMessage(Message2 api) {
        LcMessage lcm = new LcMessage();
        lcm.setMessageId(api.getMessageId());

        // Only the plain channel is translated, so any other channel leaves the mode null; sources
        // other than the two listed leave the source null.
        switch (api.getChannel()) {
            case plain:
                lcm.setMode(LcMessageMode.PLAIN);
                break;
        }

        switch (api.getSource()) {
            case lcmob:
                lcm.setSource(LcMessageSource.LC_MOB);
                break;
            case lcproj:
                lcm.setSource(LcMessageSource.LC_PROJ);
                break;
        }

        lcm.setTimestamp(api.getSourceId());
        lcm.setPayload(api.getData());
        return lcm;
    }
}
