/*
 * Builds the library's Dagger graph on the application context and checks that its wrapper hands
 * out a TelmerexSdk. It then wires a register manager by hand around that wrapper and runs a
 * registration that cannot reach a backend. The SDK is reset before each test so no state carries
 * over. The answer comes through a callback, so it is collected in a blocking queue and taken with
 * the nextAnswer helper; the test expects an error answer and a manager that is still
 * unregistered.
 */
package telmerex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollavia.sdk.RecordingLogs;
import com.sollavia.sdk.di.DaggerLibraryComponent;
import com.sollavia.sdk.di.LibraryModule;
import com.sollavia.sdk.domain.ConfirmMethod;
import com.sollavia.sdk.domain.response.RegisterResponse;
import com.sollavia.sdk.feature.backend.manager.TelmerexBackendImpl;
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl;
import com.sollavia.sdk.feature.parser.TelmerexParserImpl;
import com.sollavia.sdk.feature.parser.TelmerexResponseImpl;
import com.sollavia.sdk.feature.register.manager.TelmerexRegisterImpl;
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.FakesKt;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelmerexSdkTest {

    @Before
    public void newSdk() throws Exception {
        FakesKt.resetTelmerexSdk();
    }

    @Test
    public void theAppsGraphGivesTheSdkWhoseRegistrationFailsWithoutItsBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cast to the generated implementation gives direct access to its wrapper provider
        // field.
        DaggerLibraryComponent.LibraryComponentImpl graph = (DaggerLibraryComponent.LibraryComponentImpl)
                DaggerLibraryComponent.builder().libraryModule(new LibraryModule(context)).build();
        TelmerexWrapperImpl wrapper = (TelmerexWrapperImpl) graph.telmerexWrapperProvider.get();
        assertTrue(wrapper.getTelmerexMobileSdkManager() instanceof TelmerexSdk);
        // The app's register manager, with its logs kept in memory (the graph's log database is
        // SQLCipher's, native).
        RecordingLogs logs = new RecordingLogs();
        TelmerexRegisterImpl register = new TelmerexRegisterImpl(context, logs, wrapper, new TelmerexBackendImpl(logs, wrapper,
                context, new TelmerexParserImpl(logs, new TelmerexResponseImpl(logs), new SB3CommunicationResponseImpl(logs))));
        // The register manager is added as the wrapper's card event listener before registration
        // starts.
        wrapper.addCardEventListener(register);
        // A port that is no number: the backend's request fails before any connection.
        wrapper.registerDevice(7L, "user", "password", "https://backend.example:port/");

        BlockingQueue<RegisterResponse> answers = new LinkedBlockingQueue<>();
        // answers::add is the callback, and the queue lets the test wait for the answer however it
        // is delivered.
        register.initRegister("resident@example.com", ConfirmMethod.EMAIL, answers::add);
        RegisterResponse answer = FakesKt.nextAnswer(answers);
        assertTrue(answer instanceof RegisterResponse.Error);
        // A failed registration must leave the manager unregistered.
        assertFalse(register.isRegistered());
    }
}
