/*
 * Renders the FAQ screen with one question, clicks its title and then the contact-support control,
 * and checks the two callbacks. Expanding the question reports QuestionExpanded for that question,
 * and contacting support reports the new-request destination through onBackClick.
 */
package com.elnorel.elnorel.feature.account.support.screens.faq

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.faq.FaqState
import com.elnorel.elnorel.R
import com.elnorel.elnorel.feature.account.support.SupportDestination
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import support.SupportQuestion

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FaqScreenTest {

    /**
     * The test uses only the title: it is looked for among the rendered texts and then clicked.
     */
    private val question = SupportQuestion("q1", "How do I open the door?", "Tap the door on the home tab.", "open_door")

    @Test
    fun opensAQuestionAndLeadsToANewRequest() {
        val events = mutableListOf<FaqEvent>()
        // The list takes nullable entries to match the argument that onBackClick receives.
        val destinations = mutableListOf<SupportDestination?>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            FaqScreen(
                state = FaqState(supportQuestions = listOf(question)),
                onFaqItemClicked = { events += it },
                onBackClick = { destinations += it },
            )
        }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ComposeNodes.texts(activity).contains(question.title))
        ComposeNodes.click(activity, question.title)
        // Idling after the click lets the expansion recompose before the next lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<FaqEvent>(FaqEvent.QuestionExpanded(question)), events)

        ComposeNodes.click(activity, activity.getString(R.string.support_contact_elnorel_support))
        // The support control routes through onBackClick, so the test checks the destination it
        // passes rather than a plain back.
        assertEquals(listOf<SupportDestination?>(SupportDestination.NewRequestDestination), destinations)
    }
}
