/*
 * Builds pill-shaped chips from theme tokens: a dropdown chip that opens and closes a menu, and a
 * removable chip with a close button. Both are drawn by one private layout. BmxChipDropdown keeps
 * the open state itself and passes it to the layout, which uses it for the highlight and the arrow
 * direction; the menu closes after a choice or a dismissal. The layout checks its icon arguments
 * while composing and throws if a trailing icon has no description or no click handler.
 */
package app.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import app.theme.ButterflyThemeAccessor as AppTheme
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.BmxDropdownMenu

@Composable
fun BmxChipDropdown(
    text: String,
    choices: List<DropdownMenuChoice>,
    onSelect: (choice: DropdownMenuChoice) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Held with remember, so the state survives recomposition but starts closed again whenever
    // this chip re-enters composition.
    var isExpanded: Boolean by remember { mutableStateOf(value = false) }
    Box(contentAlignment = Alignment.TopStart) {
        // The layout wires its trailing IconButton to this same onClick, so tapping the arrow or
        // the chip body both toggle the menu.
        BmxChipInternal(
            text = text,
            modifier = modifier,
            trailingIcon = if (isExpanded) Icons.Default.ArrowDropUp else Icons.Default.ArrowDropDown,
            trailingContentDescription =
                if (isExpanded) {
                    // The description names the action the arrow performs, not the current state:
                    // collapse while open, expand while closed.
                    stringResource(id = R.string.cd_collapse)
                } else {
                    stringResource(id = R.string.cd_expand)
                },
            enabled = enabled,
            highlighted = isExpanded,
            onClick = {
                isExpanded = !isExpanded
            },
        )
        // On a selection the caller's onSelect runs first and then the menu closes; a dismissal
        // only closes the menu and does not notify the caller.
        BmxDropdownMenu(
            expanded = isExpanded,
            choices = choices,
            onSelect = { choice: DropdownMenuChoice ->
                onSelect(choice)
                isExpanded = false
            },
            onDismiss = { isExpanded = false },
        )
    }
}

/**
 * Shared chip layout. If a trailing icon is given, the chip-level onClick doubles as the icon's
 * action, so it must not be null. A leading icon has no click handling of its own.
 */
@Composable
private fun BmxChipInternal(
    text: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    leadingContentDescription: String? = null,
    trailingIcon: ImageVector? = null,
    trailingContentDescription: String? = null,
    enabled: Boolean = true,
    highlighted: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val tokens = AppTheme
    // Disabled takes precedence over highlighted, so an expanded but disabled dropdown still shows
    // the disabled color.
    val surfaceColor: Color =
        when {
            !enabled -> tokens.colors.disabled
            highlighted -> tokens.colors.primaryMuted
            else -> tokens.colors.surface
        }
    // The clip comes before clickable, so the touch ripple stays inside the chip shape. The
    // padding comes last, so the padded edges are still part of the tappable area.
    Row(
        modifier =
            modifier
                .height(tokens.dimens.chip.height)
                .clip(tokens.shapes.chip)
                .background(surfaceColor, tokens.shapes.chip)
                .border(tokens.dimens.divider.thickness, tokens.colors.outline, tokens.shapes.chip)
                .then(
                    other =
                        if (onClick != null) {
                            // With enabled false the modifier is still attached but ignores taps.
                            // With no onClick, the row is not clickable at all.
                            Modifier.clickable(enabled = enabled, onClick = onClick)
                        } else {
                            Modifier
                        },
                ).padding(
                    horizontal = tokens.dimens.spacing.regular,
                ),
        horizontalArrangement = Arrangement.spacedBy(tokens.dimens.spacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingIcon != null) {
            // require throws IllegalArgumentException during composition, so an icon without a
            // description fails at once instead of rendering without an accessibility label.
            require(value = leadingContentDescription != null) { "Content description required for leadingIcon" }
            Icon(
                imageVector = leadingIcon,
                contentDescription = leadingContentDescription,
                modifier = Modifier.size(tokens.dimens.iconSize.x0_75),
                tint = if (enabled) tokens.colors.icon.primary else tokens.colors.onDisabled,
            )
        }
        Text(
            text = text,
            color = if (enabled) tokens.colors.textPrimary else tokens.colors.onDisabled,
            style = tokens.typography.labelLarge,
        )
        if (trailingIcon != null) {
            require(value = trailingContentDescription != null) { "Content description required for trailingIcon" }
            // The trailing button has no callback of its own and reuses onClick, so a null value
            // here would leave it with no action.
            requireNotNull(value = onClick) { "trailingButton cannot be present if onClick is null" }
            IconButton(
                onClick = onClick,
                modifier = Modifier.size(tokens.dimens.iconSize.x0_75),
                enabled = enabled,
                content = {
                    Icon(
                        imageVector = trailingIcon,
                        contentDescription = trailingContentDescription,
                        modifier = Modifier,
                        tint = if (enabled) AppTheme.colors.icon.secondary else AppTheme.colors.onDisabled,
                    )
                },
            )
        }
    }
}

@Composable
fun BmxChipRemovable(
    text: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // onRemove serves both as the chip body's click and as the close icon's action, so a tap
    // anywhere on an enabled chip removes it.
    BmxChipInternal(
        text = text,
        modifier = modifier,
        trailingIcon = Icons.Default.Close,
        trailingContentDescription = stringResource(id = R.string.remove),
        enabled = enabled,
        onClick = onRemove,
    )
}
