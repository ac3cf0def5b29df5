/*
 * Tests what ReportIssueActivity does with each answer from its IssueReporter. Before each test,
 * Koin is started with a RecordingReporter as the IssueReporter and with ReportIssueViewModel.
 * After each test, Koin is stopped once the activity is gone. Each test builds the activity, gets
 * its view model, sends a report and runs the main looper. An answer of true finishes the
 * activity; an empty answer or false leaves it open, and the empty one also ends sending.
 */
package com.elnorel.elnorel.feature.help

import android.app.Application
import com.elnorel.elnorel.model.dto.BmxResult
import com.elnorel.elnorel.model.dto.JsonApiError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import reporting.IssueReporter
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportIssueActivityTest {

    /** Records each report and answers as the repository does: true sent, none refused, false failed. */
    private class RecordingReporter(var answer: BmxResult<Boolean, JsonApiError>) : IssueReporter {
        /**
         * Messages are kept in the order they were sent, so a test can check both their number and
         * their text.
         */
        val sent = mutableListOf<String>()
        override suspend fun sendErrorRequest(message: String): BmxResult<Boolean, JsonApiError> {
            sent += message
            // Returns whatever answer holds when it is called, so a test can change it before the
            // report goes out.
            return answer
        }
    }

    /**
     * Starts with data = true, the answer the first test relies on.
     */
    private val reporter = RecordingReporter(BmxResult(data = true))

    @Before
    fun startDi() {
        // The single hands this test's own reporter to the view model the activity resolves.
        startKoin { modules(module { single<IssueReporter> { reporter }; viewModelOf(::ReportIssueViewModel) }) }
    }

    private lateinit var controller: ActivityController<ReportIssueActivity>

    // The screen is destroyed and its last frame run, so no Compose work stays pending for the sandbox's later tests.
    @After
    fun stopDi() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Stopped last so the next test's startKoin does not find a context still running, which
        // Koin refuses.
        stopKoin()
    }

    @Test
    fun aReportThatTheBackendTakesClosesTheScreen() {
        controller = Robolectric.buildActivity(ReportIssueActivity::class.java).setup()
        val activity = controller.get()
        // Checked before sending, so finishing is caused by the report.
        assertFalse(activity.isFinishing)
        // Koin's getViewModel on the activity returns the same instance the activity uses, so
        // sending here drives the screen.
        activity.getViewModel<ReportIssueViewModel>().sendFeedback("#issue door stuck")
        // Runs the queued work that sends the report and handles its answer.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("#issue door stuck"), reporter.sent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedReportKeepsTheScreenOpenAndEndsSending() {
        // No data at all: the refused case.
        reporter.answer = BmxResult()
        controller = Robolectric.buildActivity(ReportIssueActivity::class.java).setup()
        val activity = controller.get()
        val viewModel = activity.getViewModel<ReportIssueViewModel>()
        // The spinner animates without end: frames come only as the clock moves, or the looper never idles.
        ShadowChoreographer.setPaused(true)
        viewModel.sendFeedback("#issue ")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // sending goes back to false even though the screen stays open.
        assertEquals(false, viewModel.sending.value)
    }

    @Test
    fun aReportThatFailsToGoOutKeepsTheScreenOpen() {
        // data = false: the failed case.
        reporter.answer = BmxResult(data = false)
        controller = Robolectric.buildActivity(ReportIssueActivity::class.java).setup()
        val activity = controller.get()
        activity.getViewModel<ReportIssueViewModel>().sendFeedback("#issue ")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
    }
}
