package com.sollavia.sdk.feature.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollavia.sdk.RecordingLogs;
import com.sollavia.sdk.domain.ConfirmMethod;
import com.sollavia.sdk.domain.response.RegisterResponse;
import com.sollavia.sdk.domain.response.error.RegisterError;
import com.sollavia.sdk.feature.backend.manager.TelmerexBackendImpl;
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl;
import com.sollavia.sdk.feature.parser.TelmerexParserImpl;
import com.sollavia.sdk.feature.parser.TelmerexResponseImpl;
import com.sollavia.sdk.feature.register.manager.TelmerexRegisterImpl;
import com.sollavia.sdk.wrapper.TelmerexWrapper;
import com.sollavia.sdk.wrapper.TelmerexWrapperImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Registration through the SDK's register manager and its wrapper, with the Telmerex SDK's
 * stand-in underneath.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationTest {

    @Test
    public void registerConfirmAndLogOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecordingLogs logs = new RecordingLogs();
        TelmerexWrapper wrapper = new TelmerexWrapperImpl(cj.b_2.a(context));
        TelmerexParserImpl parser = new TelmerexParserImpl(logs, new TelmerexResponseImpl(logs),
                new SB3CommunicationResponseImpl(logs));
        TelmerexRegisterImpl register = new TelmerexRegisterImpl(context, logs, wrapper,
                new TelmerexBackendImpl(logs, wrapper, context, parser));
        wrapper.addCardEventListener(register);
        List<RegisterResponse> responses = new ArrayList<>();

        register.initRegister("resident@example.com", ConfirmMethod.EMAIL, responses::add);
        register.confirmRegister("123456", responses::add);
        assertTrue(register.isRegistered());
        register.logout(responses::add);
        assertFalse(register.isRegistered());
        assertEquals(3, responses.size());
        for (RegisterResponse response : responses) {
            assertEquals(RegisterResponse.Success.INSTANCE, response);
        }

        // A confirmation with no registration started is answered with the SDK's error.
        register.confirmRegister("123456", responses::add);
        RegisterResponse.Error error = (RegisterResponse.Error) responses.get(3);
        assertEquals(RegisterError.ErrorType.SDK_NOT_REGISTERED, error.getRegisterError().getType());
        // Logging out twice is refused the same way.
        register.logout(responses::add);
        assertEquals(RegisterError.ErrorType.SDK_NOT_REGISTERED,
                ((RegisterResponse.Error) responses.get(4)).getRegisterError().getType());
    }
}
