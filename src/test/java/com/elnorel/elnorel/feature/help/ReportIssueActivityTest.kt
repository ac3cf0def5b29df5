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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportIssueActivityTest {

    /** Records each report; answers with data unless told to fail, as the backend would. */
    private class RecordingReporter(var accept: Boolean) : IssueReporter {
        val sent = mutableListOf<String>()
        override suspend fun sendErrorRequest(message: String): BmxResult<Boolean, JsonApiError> {
            sent += message
            return if (accept) BmxResult(data = true) else BmxResult()
        }
    }

    private val reporter = RecordingReporter(accept = true)

    @Before
    fun startDi() {
        startKoin { modules(module { single<IssueReporter> { reporter }; viewModelOf(::ReportIssueViewModel) }) }
    }

    @After
    fun stopDi() = stopKoin()

    @Test
    fun aReportThatTheBackendTakesClosesTheScreen() {
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        activity.getViewModel<ReportIssueViewModel>().sendFeedback("#issue door stuck")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("#issue door stuck"), reporter.sent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedReportKeepsTheScreenOpenAndSending() {
        reporter.accept = false
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java).setup().get()
        val viewModel = activity.getViewModel<ReportIssueViewModel>()
        viewModel.sendFeedback("#issue ")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(true, viewModel.sending.value)
    }
}
