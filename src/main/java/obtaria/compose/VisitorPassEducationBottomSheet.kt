/*
 * Shows an education sheet with a back-to-dismiss top bar, a scrollable image, title and message,
 * an acknowledgement checkbox, and a create button. Two remembered flags drive the button. It is
 * enabled only while the box is ticked and it has not yet been pressed. The flags live in this
 * composition, so they start false again whenever the sheet re-enters composition.
 */
package obtaria.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import app.component.checkBoxRow
import component.divider
import theme.AppTheme
import button.PrimaryButton
import component.topbar.ModalTopBar
import com.elnorel.elnorel.R

@Composable
fun VisitorPassEducationBottomSheet(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts false, so the create button starts disabled until the user ticks the checkbox.
    val isChecked = remember { mutableStateOf(false) }
    // Keeps the create button disabled once it has been pressed
    val createClicked = remember { mutableStateOf(false) }
    // The caller's modifier is applied first, and then the sheet background and clip use the same
    // theme shape.
    Column(modifier = modifier
        .background(
            color = AppTheme.colors.surface().sheet(),
            shape = AppTheme.shapes.sheet()
        )
        .clip(AppTheme.shapes.sheet()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ModalTopBar(
            title = stringResource(R.string.create_obtaria),
            onBackClick = onDismiss,
        )
        divider()
        // weight(1f) gives this column the height left over after the top bar, divider and button,
        // so only this part scrolls and the button stays below it.
        Column(modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription makes accessibility services treat the image as
            // decorative.
            Image(
                modifier = Modifier
                    .padding(top = AppTheme.dimens.spacing().medium()),
                imageVector = ImageVector.vectorResource(id = R.drawable.obtaria_education),
                contentDescription = null
            )
            Text(
                modifier = Modifier
                    .padding(all = AppTheme.dimens.spacing().medium()),
                color = AppTheme.colors.text().primary(),
                text = stringResource(R.string.obtaria_education_title),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.title()
            )
            Text(
                modifier = Modifier
                    .padding(horizontal = AppTheme.dimens.spacing().medium()),
                color = AppTheme.colors.text().primary(),
                text = stringResource(R.string.obtaria_education_message),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body()
            )
            Spacer(modifier = Modifier.weight(1f))
            // The callback ignores the value it receives and flips the current state instead, so
            // each change event inverts isChecked.
            checkBoxRow(
                isChecked = isChecked.value,
                modifier = Modifier
                    .padding(horizontal = AppTheme.dimens.spacing().small()),
                title = stringResource(R.string.obtaria_education_checkbox_message),
                onCheckedChange = { isChecked.toggle() }
            )
        }
        // Enabled example: ticked and not yet pressed gives true && true, which is enabled. After
        // one tap createClicked is true, so the button is disabled even if the box stays ticked.
        // Unticking and reticking does not re-enable it.
        PrimaryButton(
            modifier = Modifier.padding(
                top = AppTheme.dimens.spacing().extraLarge(),
                bottom = AppTheme.dimens.spacing().large()
            ),
            isEnabled = isChecked.value && !createClicked.value,
            text = stringResource(R.string.create_pass),
            onClick = {
                createClicked.setTrue()
                onConfirm.invoke()
            },
        )
    }
}

/**
 * Used only by the checkbox callback; reads and writes the same state, triggering recomposition of
 * readers.
 */
private fun MutableState<Boolean>.toggle() {
    value = !value
}

/**
 * Repeated calls leave the value true, and nothing in this code sets the flag back to false.
 */
private fun MutableState<Boolean>.setTrue() {
    value = true
}
