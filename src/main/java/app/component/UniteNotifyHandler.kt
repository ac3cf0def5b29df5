/*
 * Renders one themed list row in Compose: an optional leading icon, a title and subtitle column
 * that takes the remaining width, an optional trailing element, and an optional divider
 * underneath. ListItem builds the layout and hands the leading and trailing models to two private
 * helpers, which pick what to draw by checking the model's subtype. The enabled flag drives both
 * click handling and the disabled colors. All colors, spacing and text styles come from
 * ButterflyThemeAccessor.instance.
 */
package app.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.theme.ButterflyThemeAccessor
import com.elnorel.elnorel.R

/**
 * A standard list item composable.
 *
 * @param title The title of the list item.
 * @param subtitle An optional subtitle to display.
 * @param enabled Whether the item is enabled or not.
 * @param showDivider Whether to show a horizontal divider below the row.
 * @param leadingContent The [IconModel] to display at the beginning of the row.
 * @param trailingContent The [SegmentedIcon] to display at the end of the row.
 * @param onClick The action to perform when the item is clicked.
 */
@Composable
fun ListItem(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    showDivider: Boolean = false,
    leadingContent: IconModel? = null,
    trailingContent: SegmentedIcon? = null,
    onClick: (() -> Unit)? = null
) {
    // The row is clickable only when it is enabled and a handler exists, so enabled = true with
    // onClick = null gives no ripple or click. The modifier is still built in every case, which
    // keeps the chain below the same shape.
    val clickModifier = Modifier.clickable(enabled = enabled && onClick != null) { onClick?.invoke() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The click modifier goes on the Row, not the outer Column, so the divider is outside the
        // touch area. Background comes before padding, so the color also fills the padded margin.
        Row(
            modifier = clickModifier
                .background(ButterflyThemeAccessor.instance.colors.background.primary)
                .padding(
                    horizontal = ButterflyThemeAccessor.instance.dimens.spacing.medium,
                    vertical = ButterflyThemeAccessor.instance.dimens.spacing.small
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leading Content
            if (leadingContent != null) {
                LeadingContent(leadingContent)
                // A Spacer with only end padding takes up exactly the medium spacing width, which
                // separates the icon from the text.
                Spacer(
                    modifier = Modifier.padding(
                        end = ButterflyThemeAccessor.instance.dimens.spacing.medium,
                    )
                )
            }

            // Vertical column for Title and Subtitle
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // The title is held to one line and ends with an ellipsis when it is too long,
                // while the subtitle has no line limit and can wrap.
                Text(
                    text = title,
                    color = if (enabled) ButterflyThemeAccessor.instance.colors.text.primary else ButterflyThemeAccessor.instance.colors.onDisabled,
                    style = ButterflyThemeAccessor.instance.typography.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // A null subtitle leaves out the second Text entirely. An empty string still adds
                // an empty Text.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = if (enabled) ButterflyThemeAccessor.instance.colors.text.secondary else ButterflyThemeAccessor.instance.colors.onDisabled,
                        style = ButterflyThemeAccessor.instance.typography.body
                    )
                }
            }

            // Trailing Content
            if (trailingContent != null) {
                // This mirrors the leading spacer: medium spacing of start padding placed before
                // the trailing element.
                Spacer(
                    modifier = Modifier.padding(
                        start = ButterflyThemeAccessor.instance.dimens.spacing.medium,
                    )
                )
                // The enabled flag is passed on so the trailing icons and label switch to the
                // disabled color along with the title.
                TrailingContent(trailingContent, enabled)
            }
        }

        // Divider
        if (showDivider) {
            // The divider is drawn inside the Column but below the padded Row, so it spans the
            // full width without the row's padding.
            HorizontalDivider.divider()
        }
    }
}

/**
 * An icon with an Unspecified tint falls back to the secondary text color. Any explicit tint is
 * used even when the row is disabled.
 */
@Composable
private fun LeadingContent(iconModel: IconModel) {
    when (iconModel) {

        is IconModel.Icon -> Icon(
            imageVector = iconModel.icon,
            contentDescription = iconModel.contentDescription,
            tint = if (iconModel.iconTint != Color.Unspecified) iconModel.iconTint else ButterflyThemeAccessor.instance.colors.text.secondary
        )
    }
}

/**
 * Chooses the trailing element from the subtype of segmentedIcon and gives each branch the
 * disabled color when enabled is false.
 */
@Composable
private fun TrailingContent(segmentedIcon: SegmentedIcon, enabled: Boolean) {
    when (segmentedIcon) {
        is SegmentedIcon.Chevron -> {
            Icon(
                imageVector = Icons.Rounded.ChevronRight,
                contentDescription = null,
                tint = if (enabled) ButterflyThemeAccessor.instance.colors.text.secondary else ButterflyThemeAccessor.instance.colors.onDisabled
            )
        }
        is SegmentedIcon.Checkmark -> {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = if (segmentedIcon.isChecked) stringResource(R.string.selected) else null,
                tint = if (segmentedIcon.isChecked) {
                    // A checked mark uses the primary color, or the disabled color when the row is
                    // disabled, and announces the selected string to accessibility services.
                    if (enabled) ButterflyThemeAccessor.instance.colors.primary else ButterflyThemeAccessor.instance.colors.onDisabled
                } else {
                    // An unchecked mark is still laid out but drawn transparent with no
                    // description, so the row's width does not change when the check state flips.
                    Color.Transparent
                }
            )
        }
        is SegmentedIcon.Label -> {
            // A trailing label uses the body style and takes on the disabled color like the
            // subtitle.
            Text(
                text = segmentedIcon.text,
                color = if (enabled) ButterflyThemeAccessor.instance.colors.text.secondary else ButterflyThemeAccessor.instance.colors.onDisabled,
                style = ButterflyThemeAccessor.instance.typography.body
            )
        }
    }
}
