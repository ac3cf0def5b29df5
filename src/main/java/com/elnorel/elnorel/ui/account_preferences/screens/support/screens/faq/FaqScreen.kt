/*
 * Renders the support FAQ screen from a FaqState. It shows a header, then either a loader while
 * isLoading is true, or a scrollable list of questions followed by a resident-resources link and a
 * contact-support block. User input leaves the screen only through callbacks: question taps go to
 * onEvent as FaqAction.QuestionClicked, the back action and the contact button go to
 * onSupportAction, and the resources link goes to onResidentResourcesClick. Events arriving on the
 * events flow are turned into toasts.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.support.SupportAction
import com.elnorel.elnorel.ui.account_preferences.screens.support.components.supportScreenHeader
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq.components.QuestionItem
import com.elnorel.elnorel.ui.compose.components.button.primaryButton
import com.elnorel.elnorel.ui.compose.components.loading.circleLoader
import com.elnorel.elnorel.utils.compose.observeAsEffects
import theme.AppTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.faq.FaqState

/**
 * Every parameter except state has a default, so a caller may pass only a FaqState. The default
 * events flow ends at once without emitting, so no toast can appear.
 */
@Composable
fun FaqScreen(
  state: FaqState,
  modifier: Modifier = Modifier,
  events: Flow<FaqEvent> = flow { },
  onEvent: (FaqAction) -> Unit = { },
  onSupportAction: (SupportAction?) -> Unit = { },
  onResidentResourcesClick: () -> Unit = { },
) {

  val context = LocalContext.current

  // Events are handed to this lambda by observeAsEffects. A ShowToast resolves messageRes against
  // the current context, so it must be a valid string resource id.
  observeAsEffects(events) { event ->
    when (event) {
      is FaqEvent.ShowToast -> {
        Toast.makeText(
          context,
          context.getString(event.messageRes),
          Toast.LENGTH_SHORT
        ).show()
      }
    }
  }

  Column(
    modifier = modifier.background(AppTheme.colors.base.surface),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // Back sends null to onSupportAction, which keeps it distinct from
    // SupportAction.ContactSupport sent by the bottom button.
    supportScreenHeader(
      title = stringResource(R.string.support_title),
      onBack = { onSupportAction(null) }
    )
    // Loading replaces the whole content area. The questions, the resources link and the contact
    // block appear only once isLoading is false, even if questions are already present.
    if (state.isLoading.not()) {
      // weight(1f) gives this column the height left under the header. That bounds the height for
      // verticalScroll, so the list scrolls instead of growing past the screen.
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .weight(1f)
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // Adds one QuestionItem per entry, in list order; an empty list leaves only the resources
        // link and the contact block. Each click lambda captures its own question, so the action
        // carries the tapped item.
        for (question in state.questions) {
          QuestionItem(
            question = question,
            onClick = { onEvent(FaqAction.QuestionClicked(question)) }
          )
        }

        ResidentResourcesItem(
          onClick = { onResidentResourcesClick() }
        )

        BottomButtonItem(
          onClick = { onSupportAction(SupportAction.ContactSupport) }
        )
      }
    } else {
      // Uses the same weighted slot as the loaded list, so the header stays in place. The loader
      // sits 36 dp below it, centred horizontally.
      Column(
        modifier = Modifier
          .fillMaxWidth()
          .weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Spacer(modifier = Modifier.height(36.dp))
        circleLoader(
          modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
        )
      }
    }
  }
}

/* Contact-support item shown below the questions list */
@Composable
private fun BottomButtonItem(
  onClick: () -> Unit = { },
) {
  // Equal 34 dp padding on every side, with centred children, stacks the prompt text above the
  // button.
  Column(
    modifier = Modifier
      .background(AppTheme.colors.base.background)
      .fillMaxWidth()
      .padding(vertical = 34.dp, horizontal = 34.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Text(
      text = stringResource(R.string.support_need_additional_help),
      color = AppTheme.colors.base.textPrimary,
      lineHeight = 24.sp,
      style = AppTheme.typography.body
    )

    Spacer(modifier = Modifier.height(12.dp))

    primaryButton(
      text = stringResource(R.string.support_contact_elnorel_support),
      onClick = onClick,
      contentPadding = PaddingValues(
        horizontal = 32.dp,
        vertical = 10.dp
      )
    )
  }
}

/* Resident resources item shown below the questions list */
@Composable
private fun ResidentResourcesItem(
  onClick: () -> Unit = { },
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(
        vertical = 16.dp,
        horizontal = 24.dp
      ),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {

    Text(
      text = stringResource(R.string.support_additional_resources_text),
      color = AppTheme.colors.base.textSecondary,
      style = AppTheme.typography.body
    )

    Spacer(modifier = Modifier.height(4.dp))

    // Zero content padding keeps the button label flush with the description text above, at the 24
    // dp column inset.
    TextButton(
      onClick = onClick,
      contentPadding = PaddingValues(0.dp)
    ) {
      Text(
        text = buildAnnotatedString {
          // The trailing space separates the label from the open_link text appended next.
          append(stringResource(R.string.support_additional_resources_button) + " ")
          // The open_link text is drawn as a raised superscript at 14 sp, directly after the
          // label.
          withStyle(
            style = SpanStyle(
              baselineShift = BaselineShift.Superscript,
              fontSize = 14.sp
            )
          ) {
            append(stringResource(R.string.open_link))
          }
        }
      )
    }
  }
}
