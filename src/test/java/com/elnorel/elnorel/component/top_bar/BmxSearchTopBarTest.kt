/*
 * Drives the search add-on through Compose semantics actions instead of real key events. The
 * composable is hosted in an activity, with the query held in Compose state. The test sets text
 * through the field's SetText action and clicks the clear button, and after each step it checks
 * that onQueryChange fed the new value back into that state. The activity is taken down at the end
 * so the composition is disposed.
 */
package com.elnorel.elnorel.component.top_bar

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import theme.AppTheme

/** The search bar of the feature-flag panel and the fob lock lists: typing and clearing reach the caller's query. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BmxSearchTopBarTest {

    @Test
    fun typingAndTheClearButtonReachTheCallersQuery() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        // mutableStateOf makes the host recompose with each new query, as a real caller's state
        // would.
        var query by mutableStateOf("")
        activity.setContent { AppTheme { BmxTopBarSearchAddon(hint = "Search locks", query = query, onQueryChange = { query = it }) } }
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()

        // The text field is the first node that exposes SetText, and invoking that action stands
        // for typing.
        ComposeNodes.all(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("front"))
        looper.idle()
        assertEquals("front", query)

        val clear = activity.getString(R.string.clear)
        // The clear button is found as a clickable node whose child carries the clear string as
        // its content description, so the icon itself need not be clickable.
        ComposeNodes.all(activity).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.children.any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(clear) == true }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        looper.idle()
        assertEquals("", query)
        controller.pause().stop().destroy()
        looper.idle()
    }
}
