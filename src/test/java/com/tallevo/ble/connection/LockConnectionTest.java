/*
 * Calls suspend functions of LockConnection from Java through runBlocking, passing the
 * Continuation by hand. The first test checks that a smart module inclusion command on a
 * connection that was never opened ends in a Failure within five seconds. The second checks that a
 * failed module enrollment through SmartModuleUtil closes the connection.
 */
package com.tallevo.ble.connection;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallevo.model.Lock;
import com.tallevo.network.AuResult;
import com.tallevo.wifiProvisioning.models.managers.SmartModuleUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.TimeoutKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In Java, because the connection's constructors are internal to the SDK's Kotlin module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockConnectionTest {

    @Test
    public void aModuleInclusionCommandBeforeConnectingFailsInsteadOfWaiting() throws Exception {
        // This connection is never opened.
        LockConnection connection = new LockConnection(new Lock());

        // null would mean the command was still waiting after five seconds.
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> TimeoutKt.withTimeoutOrNull(5_000L,
                        (inner, command) -> connection.smartModuleInclusionCommand(true, command), continuation));

        // The message shows the actual result, including null after a timeout.
        assertTrue(String.valueOf(result), result instanceof AuResult.Failure);
    }

    @Test
    public void aFailedModuleEnrollmentClosesTheConnection() throws Exception {
        // An array, because the anonymous class can only capture effectively final variables.
        boolean[] closed = {false};
        LockConnection connection = new LockConnection(new Lock()) {
            // Returning Unit at once completes the suspend call without suspending.
            @Override
            public Object close(Continuation<? super Unit> continuation) {
                closed[0] = true;
                return Unit.INSTANCE;
            }
        };

        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> SmartModuleUtil.INSTANCE.setModuleEnrollment(connection, true, 0, continuation));

        assertTrue(String.valueOf(result), result instanceof AuResult.Failure);
        assertTrue(closed[0]);
    }
}
