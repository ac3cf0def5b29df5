/*
 * Checks PayloadStorage persistence: values stored through one instance must be readable from a
 * second instance built on the application context after initialize, and clear must reset them. A
 * second test loads the pinned root certificates bundled with the storage and checks their count
 * and a vendor name in the first one's subject.
 */
package payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import requests.DataWriteRequest;
import testing.CoreClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayloadStorageTest {

    @Test
    public void theRegistrationOutlivesTheStorageObjectUntilItIsCleared() throws Exception {
        // The storage comes from the test's CoreClient; the instance read below is built
        // separately, so the stored values must outlive this object.
        PayloadStorage storage = new CoreClient().getStorage();
        storage.storeRegistered(true);
        storage.storeMobileAppId(1234567890123L);
        storage.storeSessionKey("instance-1");
        storage.storeDataWriteRequest(new DataWriteRequest(new JSONObject().put("data", "AQ==")));

        // A fresh instance with a null second argument; initialize is called before any load.
        PayloadStorage reopened = new PayloadStorage(org.robolectric.RuntimeEnvironment.getApplication(), null);
        reopened.initialize();
        assertTrue(reopened.loadRegistered());
        assertEquals(1234567890123L, reopened.loadMobileAppId());
        assertEquals("instance-1", reopened.loadSessionKey());
        // The one stored write request reads back as one queued message.
        assertEquals(1, reopened.loadQueuedLcMessages().length());

        // After clear, each load falls back to its empty value: false, an empty session key and a
        // zero message counter.
        reopened.clear();
        assertFalse(reopened.loadRegistered());
        assertEquals("", reopened.loadSessionKey());
        assertEquals(0, reopened.loadLcMessageCounter());
    }

    @Test
    public void theBackendIsPinnedToTheSevenBuiltInRootCertificates() throws Exception {
        java.security.cert.Certificate[] certificates = new CoreClient().getStorage().loadCertificates();
        assertEquals(7, certificates.length);
        assertTrue(((X509Certificate) certificates[0]).getSubjectX500Principal().getName().contains("DigiCert"));
    }
}
