/*
 * Lays out a themed checkbox followed by its title in a vertically centred row. The checked state
 * is hoisted: the box shows isChecked and reports taps through onCheckedChange, so the caller must
 * update isChecked for the tick to change.
 */
package app.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.theme.ThemeAccessor

@Composable
fun checkBoxRow(
    title: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    val themeAccessor = ThemeAccessor
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The theme's checkbox group supplies the checked fill, the unchecked border and the
        // checkmark colour.
        Checkbox(
            colors = CheckboxDefaults.colors(
                checkedColor = themeAccessor.colors.checkbox.background,
                uncheckedColor = themeAccessor.colors.checkbox.border,
                checkmarkColor = themeAccessor.colors.checkbox.checkmark
            ),
            checked = isChecked,
            onCheckedChange = onCheckedChange,
        )
        // The title is a plain Text with no click handler, so tapping it does not toggle the box.
        // The end padding adds space after the title inside the row.
        Text(
            text = title,
            modifier = Modifier
                .padding(end = themeAccessor.dimens.spacing.small),
            color = themeAccessor.colors.textSecondary,
            style = themeAccessor.typography.body,
        )
    }
}
