/*
 * Builds a ReaderFoundReport from a scan record and accepts only records whose mode is CONNECTABLE
 * or SLEEP.
 */
package sdk.impl;

import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.api.types.ReaderOperationMode;

public abstract class ReaderMapper {
    public static ReaderFoundReport toReaderReport(j_2 api) {
        ReaderFoundReport reader = new ReaderFoundReport();

        ReaderOperationMode mode = null;
        if (api.c().equals(j_2.a_2.CONNECTABLE)) {
            mode = ReaderOperationMode.CONNECTABLE;
        } else if (api.c().equals(j_2.a_2.SLEEP)) {
            mode = ReaderOperationMode.SLEEP;
        } else {
            // Any other mode returns null instead of a report, so callers must check for null.
            return null;
        }

        // The arguments are positional and must follow initialize's order: mode, data, rssi,
        // txPower, active, timestamp, uuid, device.
        reader.initialize(mode, api.b(), api.d(), api.g(), api.h(), api.f(), api.e(), api.a());
        return reader;
    }
}
