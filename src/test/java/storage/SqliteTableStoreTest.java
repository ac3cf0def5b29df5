/*
 * Runs SqliteTableStore against a real SQLite database under Robolectric. Each test attaches the
 * primary DatabaseHelper for sdk.db version 1 through addListener and empties its table first. One
 * test checks that putRecord replaces a record with the same id, and the other that a millisecond
 * timestamp stored through updateRecord loads back unchanged.
 */
package storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.payload.DualTimestampRecord;
import app.payload.TimedPayload;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SqliteTableStoreTest {

    @Test
    public void aRecordPutTwiceUnderOneIdIsStoredOnceWithTheLastData() throws Exception {
        SqliteTableStore store = new SqliteTableStore(new Object());
        store.addListener(DatabaseHelper.getPrimaryInstance(RuntimeEnvironment.getApplication(), "sdk.db", 1));
        // Clearing first makes the counts below depend only on this test's writes.
        store.removeRecords("files");

        store.putRecord("files", new TimedPayload("a", new byte[]{1}));
        // A second put under id a must replace the first, leaving two rows: a holding 2 and b
        // holding 3.
        store.putRecord("files", new TimedPayload("a", new byte[]{2}));
        store.putRecord("files", new TimedPayload("b", new byte[]{3}));

        List<TimedPayload> records = store.getListValue("files");
        assertEquals(2, records.size());
        // Row order is not relied on, so record a is picked by its id.
        TimedPayload a = records.get(0).getId().equals("a") ? records.get(0) : records.get(1);
        assertEquals("a", a.getId());
        assertArrayEquals(new byte[]{2}, a.getData());
    }

    @Test
    public void aMillisecondTimestampLoadsBackWhole() throws Exception {
        SqliteTableStore store = new SqliteTableStore(new Object());
        store.addListener(DatabaseHelper.getPrimaryInstance(RuntimeEnvironment.getApplication(), "sdk.db", 1));
        store.removeRecords("OWPAC");

        store.updateRecord("OWPAC", new DualTimestampRecord(1L, 1_700_000_000_000L, new byte[]{1}, new byte[0]));

        // 1,700,000,000,000 exceeds the 32-bit range, so the value must come back as a full long
        // rather than truncated.
        assertEquals(Arrays.asList(1_700_000_000_000L), store.loadRecords("OWPAC"));
    }
}
