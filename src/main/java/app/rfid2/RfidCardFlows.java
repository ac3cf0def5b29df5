package app.rfid2;

import java.util.List;

import app.jalnoto.Lock2;
import flow.core.FlowCollector;

/**
 * Flow-returning forms of card and blocklist encoding, each bound to one lock.
 */
public interface RfidCardFlows {
    FlowCollector encodeRFIDCardFlow(Lock2 lock2, String str, List list, String str2, String str3, String str4, List list2, String str5, String str6, String str7, List list3, String str8);

    FlowCollector encodeBlocklistFlow(Lock2 lock2, List list, String str);
}
