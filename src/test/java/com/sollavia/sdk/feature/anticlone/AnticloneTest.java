/*
 * Checks how AnticloneImpl grades the time since its stored clock was set. A fresh clock succeeds
 * and starts timing, 25 hours offline warns without blocking, and 31 hours blocks and stores the
 * block flag. Each test shares one PreferenceServiceImpl with the instance under test, so it can
 * move the stored time back and read the flag directly. Connectivity comes from a lambda that
 * reads the online field on every check.
 */
package com.sollavia.sdk.feature.anticlone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollavia.sdk.RecordingLogs;
import com.sollavia.sdk.core.cache.PreferenceServiceImpl;
import com.sollavia.sdk.domain.AnticloneStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The anticlone rule: a day offline warns, thirty hours offline blocks access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnticloneTest {
    /**
     * 3,600,000 milliseconds, so 25 * HOUR is 90,000,000.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    private PreferenceServiceImpl preferences;
    private boolean online;
    private AnticloneImpl anticlone;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        preferences = new PreferenceServiceImpl(context.getSharedPreferences("anticlone-test", Context.MODE_PRIVATE));
        anticlone = new AnticloneImpl(context, () -> online, preferences, new RecordingLogs());
    }

    @Test
    public void firstOfflineCheckStartsTheClock() {
        assertEquals(AnticloneStatus.SUCCESS, anticlone.getAnticloneStatus());
        // The first offline check writes the current time as the starting point.
        assertTrue(preferences.getInternalTime() > 0);
    }

    @Test
    public void offlineForADayWarnsAndForThirtyHoursBlocks() {
        // 25 hours is past the 24-hour warning mark but under 30, so access stays open.
        preferences.setInternalTime(System.currentTimeMillis() - 25 * HOUR);
        assertEquals(AnticloneStatus.OFFLINE_WARNING, anticlone.getAnticloneStatus());
        assertFalse(preferences.isBlockAccess());

        preferences.setInternalTime(System.currentTimeMillis() - 31 * HOUR);
        assertEquals(AnticloneStatus.OFFLINE_BLOCK, anticlone.getAnticloneStatus());
        assertTrue(preferences.isBlockAccess());
    }

    @Test
    public void comingOnlineKeepsCountingFromTheStoredTime() {
        // Being online does not reset the clock: a stored time 31 hours back still blocks.
        online = true;
        assertEquals(AnticloneStatus.SUCCESS, anticlone.getAnticloneStatus());
        preferences.setInternalTime(System.currentTimeMillis() - 31 * HOUR);
        assertEquals(AnticloneStatus.OFFLINE_BLOCK, anticlone.getAnticloneStatus());
    }
}
