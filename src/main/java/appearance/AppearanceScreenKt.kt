/*
 * Draws a settings screen where the user picks the app's night mode from three radio rows under a
 * back-arrow header. Each row shows as checked only from the passed AppearanceState, and taps are
 * reported as AppCompatDelegate night-mode constants through onColorMode. The caller must store
 * the chosen mode and pass back a new state for the check mark to move. Colors and text styles
 * come from AppTheme.
 */
package appearance

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.AppTheme
import app.ui.radio.BmxRadioItem
import component.header.BackAction
import component.header.BmxDetailsActionHeader
import androidx.compose.ui.graphics.Color
import com.elnorel.elnorel.R

@Composable
fun AppearanceScreen(
    state: AppearanceState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onColorMode: (Int) -> Unit = {},
) {
    // Keeps one reference to AppTheme for every color and text style used below.
    val theme = AppTheme
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(theme.colors.surface.screen),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header comes first in the Column so it stays at the top, and its back arrow calls
        // onBack.
        singleActionHeader(
            title = stringResource(R.string.appearance_title),
            tint = theme.colors.surface.header,
            backAction = BackAction(onBack),
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The section title's 24dp side padding matches the rows' horizontal padding, so all
            // the text lines up.
            Text(
                text = stringResource(R.string.appearance_app_theme),
                modifier = Modifier.padding(start = 24.dp, top = 32.dp, end = 24.dp),
                color = theme.colors.text.sectionTitle,
                style = theme.typography.sectionTitle,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The Boolean passed by the row is ignored, so each row always reports its own fixed
            // mode. For example, tapping this row sends MODE_NIGHT_FOLLOW_SYSTEM whether or not it
            // is already checked.
            radioItem(
                title = stringResource(R.string.appearance_system_default),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                isSelected = state.isSystemDefault,
                onSelectedChange = { onColorMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) },
            )
            radioItem(
                title = stringResource(R.string.appearance_light),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                isSelected = state.isLight,
                onSelectedChange = { onColorMode(AppCompatDelegate.MODE_NIGHT_NO) },
            )
            // Example: tapping Dark sends MODE_NIGHT_YES, and once the caller passes
            // AppearanceState(MODE_NIGHT_YES), isDark is true and only this row shows as checked.
            radioItem(
                title = stringResource(R.string.appearance_dark),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                isSelected = state.isDark,
                onSelectedChange = { onColorMode(AppCompatDelegate.MODE_NIGHT_YES) },
            )
        }
    }
}

// The radio row and the one-action header under the names and parameters that this screen gives them.
@Composable
private fun radioItem(title: String, modifier: Modifier, isSelected: Boolean, onSelectedChange: (Boolean) -> Unit) =
    BmxRadioItem(title = title, modifier = modifier, checked = isSelected, onSelect = onSelectedChange)

@Composable
private fun singleActionHeader(title: String, tint: Color, backAction: BackAction) =
    BmxDetailsActionHeader(title = title, color = tint, leadingAction = backAction)
