/*
 * Draws a labelled round icon button: `RoundedButton` stacks an icon above a text label and puts
 * the icon inside the private wrapper, which clips it to a circle and adds ripple click handling
 * with button semantics.
 */
package app.call.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import app.theme.ButterflyThemeAccessor as AppTheme

@Composable
private fun CustomIconButton(onClick: () -> Unit, composable: @Composable () -> Unit) {
    // The source is remembered so the ripple's press state survives recomposition instead of
    // restarting with a new source each time.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    // Clipping comes before `clickable`, so the ripple is drawn inside the circle rather than the
    // square box.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(),
                role = Role.Button,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        composable()
    }

}

@Composable
fun RoundedButton(
    @DrawableRes drawable: Int,
    modifier: Modifier = Modifier,
    @DrawableRes toggledDrawable: Int? = null,
    selected: Boolean = true,
    label: String = "",
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CustomIconButton(onClick = onClick) {
            // The toggled icon is shown only while not selected
            painterResource(id = if (toggledDrawable != null) {
                // With `toggledDrawable` set and `selected` false, the toggled icon is shown; when
                // `toggledDrawable` is null, `selected` has no effect.
                if (selected) drawable else toggledDrawable
            } else {
                drawable
            }).let {
                // `Color.Unspecified` keeps the drawable's own colors instead of tinting it.
                Icon(
                    painter = it,
                    contentDescription = null,
                    modifier = Modifier.size(AppTheme.dimens.iconButton.sizeDefault),
                    tint = Color.Unspecified,
                )
            }
        }
        // The label sits outside the clickable box, so tapping it does not call `onClick`; an
        // empty label still adds a `Text`.
        Text(
            text = label,
            color = AppTheme.colors.text.primary,
            style = AppTheme.typography.labelMedium
        )
    }
}
