/*
 * Checks that a record written through one DatabaseManager can be read by a second instance on the
 * same Robolectric context, so the record must come from storage rather than from the first
 * object's memory. Both instances are configured with the same protection mode before use.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseManagerTest {

    @Test
    public void aSavedFileLoadsBackWhenTheDatabaseIsOpenedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both names have type 7 and a 12-byte id, and only the name is passed when the record is
        // loaded.
        ProjectFileName name = new ProjectFileName(7, "fileABCDEFGH".getBytes());
        ProjectFileName owner = new ProjectFileName(7, "ownerABCDEFG".getBytes());

        DatabaseManager store = new DatabaseManager(context);
        store.configure(ActivityDeliveryPassBinding.SW_PROTECTION);
        store.close();
        store.updateRecord(name, owner, new byte[]{9, 8, 7, 6});
        store.commit();

        DatabaseManager reopened = new DatabaseManager(context);
        reopened.configure(ActivityDeliveryPassBinding.SW_PROTECTION);
        assertArrayEquals(new byte[]{9, 8, 7, 6}, reopened.loadRecord(name).getData());
    }
}
