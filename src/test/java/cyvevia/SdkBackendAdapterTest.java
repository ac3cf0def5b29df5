/*
 * Tests SdkBackendAdapter by giving it a java.lang.reflect.Proxy of SdkClient that records each
 * call's arguments under the method name in calls and answers from answers. A test presets
 * answers, builds the adapter through adapter(), drives it, and then reads what reached the core.
 * One test instead drives a real SdkCoreFunctions with a proxied SessionListener and waits on a
 * queue for the failure it reports. Results that come back asynchronously are awaited by polling,
 * and where they may be posted to the main Looper, by idling it under Robolectric.
 */
package cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.telmerex.model.RfInterfaces;

import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.SdkException2;
import com.telmerex.mobile.sdk.model.ErrorCode;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.types.BluenetProtocol;

import core.SdkClient;
import core.SdkCoreFunctions;

import device.DeviceInfo2;

import evlelio.SessionListener;

import sdk.contract.ErrorStatus;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkBackendAdapterTest {

    /** The core's side: what reaches each SdkClient member, and what getCache, getEndpoint, getLabel, isConnected answer. */
    private final Map<String, Object[]> calls = new ConcurrentHashMap<>();
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    /**
     * Only the last call to each method is kept, because put replaces the earlier arguments; a
     * test that calls a method twice reads the second call's arguments, which the configuration
     * test relies on.
     */
    private final SdkClient core = (SdkClient) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{SdkClient.class}, (proxy, method, args) -> {
                calls.put(method.getName(), args == null ? new Object[0] : args);
                Object answer = answers.get(method.getName());
                // An Exception stored as an answer is thrown from the call, which is how a test
                // makes a core method fail.
                if (answer instanceof Exception) {
                    throw (Exception) answer;
                }
                // With no answer, a boolean method gets false, because a null returned for a
                // primitive boolean would throw when the proxy unboxes it; other methods get null.
                return answer != null ? answer : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });

    /**
     * setProvider comes before initialize, so whatever initialize asks of the core goes to the
     * proxy and is recorded.
     */
    private SdkBackendAdapter adapter() throws SdkException2 {
        SdkBackendAdapter adapter = new SdkBackendAdapter();
        adapter.setProvider(core);
        adapter.initialize("3.3.0.0");
        return adapter;
    }

    /**
     * Reads the numeric code from an argument the proxy recorded; an argument that is not an
     * ErrorInfo throws ClassCastException and fails the test.
     */
    private static int code(Object errorInfo) {
        return ((ErrorInfo) errorInfo).getError().getCode();
    }

    @Test
    public void theCoresUnregistrationReachesTheBackendClientAndItsFailureComesBackToTheSessionListener() throws Exception {
        SdkCoreFunctions sdkCore = new SdkCoreFunctions();
        sdkCore.attachContext(RuntimeEnvironment.getApplication());
        sdkCore.flush();
        BlockingQueue<ErrorStatus> failed = new LinkedBlockingQueue<>();
        // equals and hashCode are answered by identity because a null returned for these primitive
        // results would throw if the core compares or hashes its listeners; every other method
        // returns null.
        sdkCore.addAdapter((SessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRequestFailed")) failed.add((ErrorStatus) args[0]);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    return null;
                }));
        // Gives the core a record and marks it registered; stop then sends an unregistration,
        // whose failure is what the queue waits for.
        sdkCore.logRecord(7L, "user", "secret", "https://telmerex.example");
        sdkCore.setRegistered(true);

        sdkCore.stop();

        // The client refuses the registered device's instance id, which this core never received.
        ErrorStatus status = failed.poll(5, TimeUnit.SECONDS);
        // If no failure arrives within five seconds, poll returns null and this line throws
        // NullPointerException instead of failing an assertion.
        assertEquals(SdkError.UNREGISTER_WITH_BACKEND_FAILED, status.getError());
        assertEquals(SdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR.getValue(), status.getReason().getErrorCode());
    }

    @Test
    public void theBackendIsConfiguredOnlyOnceUrlUserAndPasswordAreSet() throws Exception {
        // Answers are preset before the adapter exists, so the adapter sees them from its first
        // call to the core.
        answers.put("getLabel", "");
        answers.put("isConnected", true);
        SdkBackendAdapter adapter = adapter();
        adapter.setCertificateValidation(false, new Certificate[0]);
        adapter.setClientId("https://backend.example/");
        adapter.setClientSecret("user");

        // With URL and user set but no password yet, unregister reports GENERAL_ERROR through
        // addMonitor, which shows the backend is not configured.
        adapter.unregister();
        assertEquals(ErrorCode.GENERAL_ERROR.b(), code(calls.get("addMonitor")[0]));

        adapter.setDeviceId("password");
        adapter.unregister();
        // Configured now: the request is checked, and the empty instance id is refused.
        assertEquals(ErrorCode.INVALID_BACKEND_PARAMETERS.b(), code(calls.get("addMonitor")[0]));
    }

    @Test
    public void aFailureOfTheCoreIsRethrownWithItsErrorInfoAndCause() throws Exception {
        // getEndpoint is made to throw, so register fails where the adapter asks the core for it.
        ErrorInfo noRegistration = new ErrorInfo();
        MessageSdkException failure = new MessageSdkException(noRegistration, "No pending registration found");
        answers.put("getEndpoint", failure);
        try {
            adapter().register("token");
            fail();
        } catch (SdkException2 e) {
            assertSame(noRegistration, e.getErrorInfo());
            assertSame(failure, e.getCause());
        }
    }

    @Test
    public void aDeviceWithoutOsTypeRegistersAsNoneAndTheBackendsAnswerReachesTheCore() throws Exception {
        // The device the core reports through getCache, built with one argument left null.
        answers.put("getCache", new DeviceInfo2("vendor", "model", "15", "3.3.0.0", BluenetProtocol.FCM, "push",
                new RfInterfaces(true, true, true, false), null, HeaderIcons.SW_PROTECTION));
        SdkBackendAdapter adapter = adapter();
        adapter.setCertificateValidation(false, new Certificate[0]);
        // A port that is no number: the request fails when its URL is made, before any connection
        // (an HTTPS connection here would fix the JVM's default trust for the tests after it).
        adapter.setClientId("https://backend.example:port/");
        adapter.setClientSecret("user");
        adapter.setDeviceId("password");

        // initiateRegistration returns before the request finishes; its result reaches the core
        // later through addCallback.
        adapter.initiateRegistration(7L, "client", BluenetProtocol.FCM, "push", new RfInterfaces(true, true, true, false),
                LcConfirmationMethod.NONE);
        // The request passed the client's checks (an OS type of null would be refused) and went out;
        // its failure comes back to the core's registration result.
        long end = System.currentTimeMillis() + 10_000;
        while (!calls.containsKey("addCallback") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If addCallback was never called, calls.get returns null and this line throws
        // NullPointerException.
        assertEquals(ErrorCode.HTTP_NETWORK_PROBLEM.b(), code(calls.get("addCallback")[0]));
    }
}
