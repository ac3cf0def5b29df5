package data;

import com.telmerex.mobile.sdk.push.j_2;

/**
 * Stand-in for the Telmerex mobile SDK's meta entry (an internal class of its core, not in the first
 * commit): a neon file's meta value under a system tag (a message entry) or under a name, as
 * sdk.impl.NeonMapper reads it.
 */
public class MetaEntryData {
    private final j_2 pushMessage;
    private final String entryName;
    private final MetaValueData valueData;

    private MetaEntryData(j_2 pushMessage, String entryName, MetaValueData valueData) {
        this.pushMessage = pushMessage;
        this.entryName = entryName;
        this.valueData = valueData;
    }

    public boolean isMessageEntry() {
        return pushMessage != null;
    }

    public boolean isNameEntry() {
        return entryName != null;
    }

    public j_2 getPushMessage() {
        return pushMessage;
    }

    public String getEntryName() {
        return entryName;
    }

    public MetaValueData getValueData() {
        return valueData;
    }
}
