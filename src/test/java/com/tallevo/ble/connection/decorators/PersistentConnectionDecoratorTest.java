/*
 * Checks that PersistentConnectionDecorator keeps its connection alive again after being closed
 * and opened a second time. The fake connection below completes each call at once and counts NoOp
 * commands. The test opens the decorator, waits for one NoOp, then closes and reopens it and waits
 * for a second. A NoOp may arrive after open returns, so awaitNoOps polls the counter.
 */
package com.tallevo.ble.connection.decorators;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tallevo.ble.connection.Connection;
import com.tallevo.ble.connection.supporting.Command;
import com.tallevo.model.Lock;
import com.tallevo.model.supporting.position.LockPosition;
import com.tallevo.network.AuResult;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In Java, because the decorator's constructor is internal to the SDK's Kotlin module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentConnectionDecoratorTest {

    /** The lock: it always opens, and counts the keep-alive commands it gets. */
    private final AtomicInteger noOps = new AtomicInteger();
    /**
     * Each suspend method returns its value directly, which Kotlin takes as finished without
     * suspending.
     */
    private final Connection lock = new Connection() {
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public Lock getLock() {
            return new Lock();
        }

        @Override
        public Object open(Continuation<? super AuResult<? extends LockPosition>> continuation) {
            return new AuResult.Success<>(LockPosition.Locked.INSTANCE);
        }

        @Override
        public Object close(Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }

        @Override
        public Object send(Command command, Continuation<? super AuResult<?>> continuation) {
            // Identity comparison works because NoOp is a Kotlin object with one instance.
            if (command == Command.NoOp.INSTANCE) {
                noOps.incrementAndGet();
            }
            return new AuResult.Success<>(Unit.INSTANCE);
        }

        @Override
        public Object sendArray(Command[] commands,
                Continuation<? super AuResult<? extends Map<Command, ? extends AuResult<?>>>> continuation) {
            return new AuResult.Success<>(Collections.emptyMap());
        }
    };

    /** The first keep-alive goes out at once; the next would come only after 25 seconds. */
    private void awaitNoOps(int count) throws InterruptedException {
        // Polls every 20 ms for up to 5,000 ms, about 250 times, and stops as soon as the count is
        // reached. The assertion then also fails if there are too many.
        for (int waited = 0; noOps.get() < count && waited < 5_000; waited += 20) {
            Thread.sleep(20);
        }
        assertEquals(count, noOps.get());
    }

    @Test
    public void aConnectionOpenedAgainAfterCloseIsKeptAliveAgain() throws Exception {
        PersistentConnectionDecorator connection = new PersistentConnectionDecorator(lock);

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> connection.open(continuation));
        awaitNoOps(1);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> connection.close(continuation));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> connection.open(continuation));
        // A second NoOp shows the keep-alive started again on the new open.
        awaitNoOps(2);

        // Leaves the decorator closed at the end of the test.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> connection.close(continuation));
    }
}
