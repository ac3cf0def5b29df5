/*
 * Builds a Material top app bar whose row holds an optional back button, a centered single-line
 * title and an optional action button. AppTopBar picks the background, either transparent or the
 * themed top-bar color, and passes the callbacks and content to TopBarRow. TopBarRow shows each
 * button only when its click callback is non-null, and adds side padding to the title only on
 * sides that have no button. Colors, spacing and typography all come from ThemeAccessor.
 */
package component.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.ThemeAccessor

/**
 * An icon given without onActionClick is never shown, because the action button appears only when
 * that callback exists; the elevation value is used even when the background is transparent.
 */
@Composable
fun AppTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    icon: ImageVector? = null,
    onBackButtonClick: (() -> Unit)? = null,
    onActionClick: (() -> Unit)? = null,
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    transparentBackground: Boolean = false
) {
    TopAppBar(
        modifier = modifier,
        backgroundColor = if (transparentBackground) {
            Color.Transparent
        } else {
            ThemeAccessor.colors.background.topBar
        },
        elevation = elevation,
        content = {
            TopBarRow(onBackButtonClick, onActionClick, title, icon)
        }
    )
}

@Composable
private fun RowScope.TopBarRow(
    onBackButtonClick: (() -> Unit)?,
    onActionClick: (() -> Unit)?,
    title: String?,
    icon: ImageVector?
) {
    // The back button appears only when a callback is passed, so a null callback leaves the start
    // side empty.
    onBackButtonClick?.let {
        IconButton(
            onClick = onBackButtonClick,
            content = AppTopBarComposables.arrowBackIconLambda
        )
    }
    // Side space is only added where no button occupies that side
    val startPadding = if (onBackButtonClick == null) {
        ThemeAccessor.dimens.spacing.medium
    } else {
        0.dp
    }
    val endPadding = if (onActionClick == null) {
        ThemeAccessor.dimens.spacing.medium
    } else {
        0.dp
    }

    // weight(1f) makes the title fill all the width left between the buttons, so the centering is
    // relative to that space; a null title becomes empty text, which keeps the layout intact.
    Text(
        text = title ?: "",
        modifier = Modifier
            .padding(start = startPadding, end = endPadding)
            .weight(1f),
        color = ThemeAccessor.colors.text.primary,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = ThemeAccessor.typography.titleLarge
    )
    onActionClick?.let {
        IconButton(
            onClick = onActionClick,
            content = { TopBarIcon(icon) }
        )
    }
}

@Composable
private fun TopBarIcon(icon: ImageVector?) {
    // When icon is null the settings icon is used; contentDescription is null, so the icon has no
    // spoken label of its own.
    Icon(
        imageVector = icon ?: Icons.Rounded.Settings,
        contentDescription = null,
        tint = ThemeAccessor.colors.text.primary
    )
}
