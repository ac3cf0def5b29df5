/*
 * Draws a selectable radio row: a radio button, a 12 dp gap, then a title with an optional
 * subtitle. Tapping the row or the button reports through a single callback. The row holds no
 * checked state, so the caller must pass the new value back in. radioItem only maps its other
 * parameter names onto BmxRadioItem, and BmxRadioItemContent likewise folds caption and enabled
 * into subtitle and checked.
 */
package app.ui.radio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
fun BmxRadioItem(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    checked: Boolean = false,
    onSelect: (Boolean) -> Unit = { }
) {
    Row(
        modifier = Modifier
            .clickable {
                // The row click always passes true, so tapping a row that is already checked
                // reports selection again instead of toggling it off.
                onSelect(true)
            }
            .then(modifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppRadioButton(
            checked = checked,
            onCheckedChange = onSelect
        )
        Spacer(Modifier.width(12.dp))
        BmxRadioItemContent(
            title = title,
            subtitle = subtitle,
            checked = checked
        )
    }
}

/** The radio row as the call settings screen calls it: selected is checked, itemSelected onSelect. */
@Composable
fun radioItem(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    selected: Boolean = false,
    itemSelected: (Boolean) -> Unit = { },
    // The names that the PIN sheet calls: caption, checked, onCheckedChange.
    caption: String? = subtitle,
    checked: Boolean = selected,
    onCheckedChange: (Boolean) -> Unit = itemSelected,
) = BmxRadioItem(title = title, modifier = modifier, subtitle = caption, checked = checked, onSelect = onCheckedChange)

@Composable
fun BmxRadioItemContent(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    checked: Boolean = false,
    // The names that the PIN sheet calls: caption, and enabled for the checked styling.
    caption: String? = subtitle,
    enabled: Boolean = checked,
) {
    // An explicit caption wins over subtitle; for example, subtitle "A" with caption "B" shows
    // "B", while subtitle alone shows "A".
    val subtitle = caption
    val checked = enabled
    // Checked rows draw the title in the primary text color and unchecked rows in the secondary
    // one.
    val titleColor = if(checked) {
        AppTheme.colors.text
            .primary
    }
    else {
        AppTheme.colors.text
            .secondary
    }

    val subtitleColor = if(checked) {
        AppTheme.colors.text
            .secondary
    }
    else {
        AppTheme.colors.text
            .secondary
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = titleColor,
            style = AppTheme.typography.title.copy(
                fontSize = 20.sp
            )
        )

        // The 4 dp gap is only added with a subtitle, so a title-only row has no trailing space.
        if(subtitle != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = subtitle,
                color = subtitleColor,
                style = AppTheme.typography.titleSmall.copy(
                    fontSize = 16.sp
                )
            )
        }
    }
}
