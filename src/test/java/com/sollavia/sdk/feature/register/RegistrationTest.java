/*
 * Drives TelmerexRegisterImpl over a TelmerexWrapperImpl on the Telmerex SDK instance. It checks
 * that confirming and logging out before any registration both answer with errors through the
 * listener passed to each call. The register and the backend manager share one wrapper, and the
 * register listens to its card events.
 */
package com.sollavia.sdk.feature.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.sollavia.sdk.RecordingLogs;
import com.sollavia.sdk.domain.response.RegisterResponse;
import com.sollavia.sdk.domain.response.error.RegisterError;
import com.sollavia.sdk.feature.backend.manager.TelmerexBackendImpl;
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl;
import com.sollavia.sdk.feature.parser.TelmerexParserImpl;
import com.sollavia.sdk.feature.parser.TelmerexResponseImpl;
import com.sollavia.sdk.feature.register.manager.TelmerexRegisterImpl;
import com.sollavia.sdk.wrapper.TelmerexWrapper;
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Registration through the SDK's register manager and its wrapper, on the Telmerex SDK
 * (telmerex.TelmerexSdk) started without a reachable backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationTest {

    @Test
    public void aConfirmationWithoutRegistrationAndALogOutAreRefusedThroughTheirListeners() throws Exception {
        // Called before getInstance, so the wrapper gets the SDK after the reset.
        testing.FakesKt.resetTelmerexSdk();
        Context context = RuntimeEnvironment.getApplication();
        RecordingLogs logs = new RecordingLogs();
        TelmerexWrapper wrapper = new TelmerexWrapperImpl(telmerex.TelmerexSdk.getInstance(context));
        TelmerexParserImpl parser = new TelmerexParserImpl(logs, new TelmerexResponseImpl(logs),
                new SB3CommunicationResponseImpl(logs));
        TelmerexRegisterImpl register = new TelmerexRegisterImpl(context, logs, wrapper,
                new TelmerexBackendImpl(logs, wrapper, context, parser));
        // Adding the register as card event listener lets the SDK's card events reach it.
        wrapper.addCardEventListener(register);
        // The registration is started but cannot finish, so the SDK stays unregistered.
        wrapper.registerDevice(7L, "user", "password", "https://backend.example:port/");
        // Listeners add their answers here, and nextAnswer takes them one at a time in the order
        // they came.
        BlockingQueue<RegisterResponse> responses = new LinkedBlockingQueue<>();

        // The confirmation goes to the core's confirmation, which has no registration to confirm
        // (asking the backend for a credential info instead would answer no confirmation).
        register.confirmRegister("123456", responses::add);
        // The cast fails the test if the answer is not an Error.
        RegisterResponse.Error error = (RegisterResponse.Error) testing.FakesKt.nextAnswer(responses);
        assertEquals(RegisterError.ErrorType.GENERAL_ERROR, error.getRegisterError().getType());
        // Logging out unregistered is refused.
        register.logout(responses::add);
        assertEquals(RegisterError.ErrorType.SDK_NOT_REGISTERED,
                ((RegisterResponse.Error) testing.FakesKt.nextAnswer(responses)).getRegisterError().getType());
        // Neither refusal has left the register marked as registered.
        assertFalse(register.isRegistered());
    }
}
