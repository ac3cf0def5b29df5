/*
 * Renders a support FAQ screen in Compose. It shows a header, then either a loader while
 * state.isLoading is true, or a scrollable list of questions followed by a resident-resources link
 * and a contact-support footer. One-off UI events arrive on eventFlow and are handled as side
 * effects, so an error shows as a Toast rather than being kept in state. User actions are never
 * handled here; they are passed out through callbacks. onBackClick is given null when the header
 * is closed and NewRequestDestination from the footer, so the caller chooses where to navigate
 * from that argument.
 */
package com.elnorel.elnorel.feature.account.support.screens.faq

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import app.faq.FaqState
import app.theme.ButterflyThemeAccessor
import app.ui.button.BmxButton
import app.ui.compose.BmxCircleLoader
import com.elnorel.elnorel.feature.account.support.SupportDestination
import support.faq.components.QuestionItem
import account.support.components.SupportScreenHeader
import com.elnorel.elnorel.utils.compose.ObserveAsEffects
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@Composable
fun FaqScreen(
    state: FaqState,
    modifier: Modifier = Modifier,
    eventFlow: Flow<FaqUiEvent> = flow { },
    onFaqItemClicked: (FaqEvent) -> Unit = {},
    onBackClick: (SupportDestination?) -> Unit = {},
    onResidentResourcesClick: () -> Unit = {},
) {
    // The context is read during composition so the event handler below can resolve a message and
    // show a Toast.
    val context = LocalContext.current

    // Each ShowError carries a string resource id, which is resolved only when the event is
    // observed.
    com.elnorel.elnorel.utils.compose.ObserveAsEffects(eventFlow) { event ->
        when (event) {
            is FaqUiEvent.ShowError -> Toast.makeText(context, context.getString(event.messageRes), Toast.LENGTH_SHORT).show()
        }
    }

    Column(
        modifier = modifier.background(ButterflyThemeAccessor.colors.background.primary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Closing the header passes null, which lets the caller tell a plain close apart from the
        // footer's request for a new ticket.
        SupportScreenHeader(
            title = stringResource(id = R.string.support_title),
            onClose = { onBackClick(null) },
        )

        // Loading replaces the whole content area, so no questions or footer are shown until
        // loading finishes.
        if (state.isLoading) {
            // weight(1f) makes this area take the height left under the header in the outer
            // Column.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(36.dp))
                BmxCircleLoader(modifier = Modifier.align(alignment = Alignment.CenterHorizontally))
            }
        } else {
            // The footer sits inside this scrolling column, so it scrolls with the questions
            // instead of staying pinned. If the question list is empty, only the resources item
            // and the footer appear.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A tap changes no local state here. It wraps the question in QuestionExpanded and
                // hands it to the caller, so any visible change must come back through a new
                // state.
                state.supportQuestions.forEach { supportQuestion ->
                    QuestionItem(
                        question = supportQuestion,
                        onClick = { onFaqItemClicked(FaqEvent.QuestionExpanded(supportQuestion)) },
                    )
                }
                ResidentResourcesItem(onClick = { onResidentResourcesClick() })
                BottomButtonItem(onClick = { onBackClick(SupportDestination.NewRequestDestination) })
            }
        }
    }
}

@Composable
private fun ResidentResourcesItem(
    onClick: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.support_additional_resources_text),
            color = ButterflyThemeAccessor.colors.text.secondary,
            style = ButterflyThemeAccessor.typography.body,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Zero content padding lines the button text up with the 24dp inset of the text above.
        TextButton(
            onClick = onClick,
            contentPadding = PaddingValues(0.dp),
            content = {
                Text(text = stringResource(id = R.string.support_resident_resources))
            },
        )
    }
}

@Composable
private fun BottomButtonItem(
    onClick: () -> Unit = {},
) {
    // The background is applied before the padding, so the secondary colour fills the padded area
    // too. Navigation-bar insets are marked as consumed for the content below.
    Column(
        modifier = Modifier
            .background(ButterflyThemeAccessor.colors.background.secondary)
            .fillMaxWidth()
            .padding(horizontal = 34.dp, vertical = 34.dp)
            .consumeWindowInsets(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The explicit 24.sp overrides the font size of the body style while keeping its other
        // settings.
        Text(
            text = stringResource(id = R.string.support_need_additional_help),
            color = ButterflyThemeAccessor.colors.text.primary,
            style = ButterflyThemeAccessor.typography.body,
            fontSize = 24.sp,
        )
        Spacer(modifier = Modifier.height(12.dp))
        BmxButton(
            text = stringResource(id = R.string.support_contact_elnorel_support),
            contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp),
            onClick = onClick,
        )
    }
}
