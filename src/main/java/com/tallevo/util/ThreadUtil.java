/*
 * Offers static helpers that run Runnables on the main thread through a Handler bound to the main
 * looper, on a shared scheduled pool created on first use, or on a single BLE thread. Background
 * futures are stored in futureMap under their Runnable. This lets cancel both remove pending
 * main-thread posts and cancel background work when given the same Runnable. The Handler is
 * created at class load, so the helpers can be called from any thread.
 */
package com.tallevo.util;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ThreadUtil.class);

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps CPU_COUNT - 1 into the range 2 to 4. For example, 1 CPU gives max(2, 0) = 2, 4 CPUs
     * give 3, and 8 CPUs give 4.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * Created lazily by getScheduledExecutor and not shut down anywhere in this class.
     */
    private static ScheduledExecutorService scheduledExecutor = null;
    /**
     * Scheduling the same Runnable twice replaces its earlier future here, so cancel then cancels
     * only the latest one.
     */
    private static final Map<Runnable, Future<?>> futureMap = new ConcurrentHashMap<>();
    private static final Handler mainLoopHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread, so tasks sent through runNowOnBleExecutorBlocking run one at a time.
     */
    private static final ScheduledExecutorService bleExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * The delay is in milliseconds. The post fails, and a warning is logged, when the main looper
     * is quitting.
     */
    public static void runLaterOnMainThread(Runnable runnable, long delay) {
        if (!mainLoopHandler.postDelayed(runnable, delay)) {
            LOG.warn("Could not schedule {} on main thread", runnable);
        }
    }

    public static void runLaterOnMainThread(Runnable runnable) {
        if (!mainLoopHandler.post(runnable)) {
            LOG.warn("Could not schedule {} on main thread", runnable);
        }
    }

    /**
     * Null is ignored. Pending main-thread posts of this exact Runnable are removed, and a tracked
     * background future is cancelled with interruption.
     */
    public static void cancel(Runnable runnable) {
        if (runnable != null) {
            mainLoopHandler.removeCallbacks(runnable);
            Future<?> future = futureMap.remove(runnable);
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    /**
     * Synchronized so that concurrent first callers all get the same pool.
     */
    private static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
        }
        return scheduledExecutor;
    }

    public static boolean isThisTheMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Both times are in milliseconds. A periodic task never completes, so its entry stays in
     * futureMap until cancel is called.
     */
    public static ScheduledFuture<?> runLaterAtFixedRate(Runnable runnable, long runAfter, long runEvery) {
        ScheduledFuture<?> future = ThreadUtil.getScheduledExecutor().scheduleAtFixedRate(runnable, runAfter, runEvery, TimeUnit.MILLISECONDS);
        futureMap.put(runnable, future);
        return future;
    }

    /**
     * The wrapper removes its own entry just before running, so a one-shot task that has started
     * is no longer tracked.
     */
    public static ScheduledFuture<?> runLaterInBackground(final Runnable runnable, long runAfter) {
        ScheduledFuture<?> future = ThreadUtil.getScheduledExecutor().schedule(() -> {
            futureMap.remove(runnable);
            runnable.run();
        }, runAfter, TimeUnit.MILLISECONDS);
        futureMap.put(runnable, future);
        return future;
    }

    /**
     * The entry is not removed when the task finishes; it stays until cancel(runnable).
     */
    public static Future runNowInBackground(Runnable runnable) {
        Future future = ThreadUtil.getScheduledExecutor().submit(runnable);
        futureMap.put(runnable, future);
        return future;
    }

    /**
     * Blocks the caller until the Runnable has run on the BLE thread after a 50 ms delay. The
     * countDown in finally releases the caller even when the Runnable throws, and that exception
     * is not rethrown here. Calling this from a task already on bleExecutor would wait forever,
     * because the latch could never count down. If the wait is interrupted, the method returns
     * early and restores the interrupt flag, while the Runnable may still run later.
     */
    public static void runNowOnBleExecutorBlocking(final Runnable runnable, final String comment) {
        final CountDownLatch latch = new CountDownLatch(1);
        bleExecutor.schedule(() -> {
            try {
                LOG.debug("test debug runNowOnBleExecutorBlocking " + comment + " before");
                runnable.run();
                LOG.debug("test debug runNowOnBleExecutorBlocking " + comment + " after");
            } finally {
                latch.countDown();
            }
        }, 50, TimeUnit.MILLISECONDS);
        try {
            latch.await();
        } catch (InterruptedException e) {
            LOG.error("runNowOnBleExecutorBlocking failed", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs inline when already on the main thread and otherwise posts to the main looper. The post
     * is not tracked in futureMap, but cancel can still remove it.
     */
    public static void runNowOnMainThread(Runnable runnable) {
        if (ThreadUtil.isThisTheMainThread()) {
            runnable.run();
        } else {
            mainLoopHandler.post(runnable);
        }
    }
}
