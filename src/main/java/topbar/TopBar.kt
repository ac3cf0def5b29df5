/*
 * Draws a top bar with a centered title whose shadow rises once a linked scrollable has content
 * scrolled beneath it. Three public variants turn their callbacks into optional navigation and
 * action slots and all hand off to TopBarInternal. TopBarInternal puts a transparent, flat
 * TopAppBar inside TopBarSurface and appends any extra content below it. TopBarContent lays out
 * one row: the navigation icon, a weighted title column, then the action icon.
 */
package topbar

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elnorel.elnorel.R

import app.theme.ButterflyThemeAccessor as AppTheme

import app.ui.button.BmxIconButton as IconButton

/**
 * Adds padding on a side only when that side has no icon, so the text does not touch the bar edge.
 * For example, with no navigation icon but an action icon, the start padding is spacing.medium and
 * the end padding is 0.dp.
 */
@Composable
private fun RowScope.TopBarContent(
    navigationIcon: @Composable (() -> Unit)?,
    actionIcon: @Composable (() -> Unit)?,
    title: String?,
    subtitle: String?,
    emphasized: Boolean,
) {
    val theme = AppTheme
    navigationIcon?.invoke()

    val horizontalPadding = if (navigationIcon == null) theme.dimens.spacing.medium else 0.dp
    val endPadding = if (actionIcon == null) theme.dimens.spacing.medium else 0.dp

    // weight(1f) takes all the width left over after the icons, which keeps the action icon at the
    // end. The title is centered within that space rather than across the whole bar when only one
    // icon is present.
    Column(
        modifier = Modifier
            .padding(start = horizontalPadding, end = endPadding)
            .weight(1f)
    ) {
        // A null title becomes an empty string, so the title Text is composed even when there is
        // no title.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = title.orEmpty(),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = theme.typography.title,
            color = theme.colors.onSurface
        )

        // Unlike the title, a null subtitle leaves out its Text entirely.
        if (subtitle != null) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = subtitle,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = theme.typography.titleSmall,
                color = if (emphasized) {
                    theme.colors.primary
                } else {
                    theme.colors.textSecondary
                }
            )
        }
    }

    actionIcon?.invoke()
}

/**
 * A null state makes the canScrollBackward check false, so the elevation stays at level0.
 * animateDpAsState moves between level0 and level2 smoothly instead of jumping.
 */
@Composable
fun TopBarSurface(
    state: ScrollableState?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val theme = AppTheme
    // The shadow is raised once content has been scrolled beneath the bar
    val shadowElevation = animateDpAsState(
        targetValue = if (state?.canScrollBackward == true) {
            theme.dimens.elevation.level2
        } else {
            theme.dimens.elevation.level0
        },
        label = "TopBarShadowElevation"
    )

    // shadowElevation.value is read here during composition, so each animation frame recomposes
    // the Surface.
    Surface(
        modifier = modifier,
        color = theme.colors.surface,
        contentColor = theme.colors.onSurface,
        shadowElevation = shadowElevation.value,
    ) {
        // Stacks the bar and any extra content vertically inside the one shadowed surface.
        Column {
            content()
        }
    }
}

/**
 * A back arrow appears only when onBackClick is given. The action icon appears only when both
 * onIconClick and icon are non-null; if either is missing, the slot is empty and the title gets
 * end padding instead.
 */
@Composable
fun TopBarWithIcon(
    state: ScrollableState?,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    emphasized: Boolean = false,
    icon: ImageVector? = null,
    iconContentDescription: String? = null,
    onIconClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    TopBarInternal(
        state = state,
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        emphasized = emphasized,
        navigationIcon = onBackClick?.let {
            {
                TopBarBackNavigation(onBackClick)
            }
        },
        actionIcon = if (onIconClick != null && icon != null) {
            {
                TopBarCustomIcon(
                    onClick = onIconClick,
                    icon = icon,
                    contentDescription = iconContentDescription
                )
            }
        } else null,
        content = content
    )
}

/**
 * The back arrow and the close button are each shown only when their own callback is non-null.
 */
@Composable
fun TopBarWithBackAndClose(
    state: ScrollableState?,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    emphasized: Boolean = false,
    onCloseClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    TopBarInternal(
        state = state,
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        emphasized = emphasized,
        navigationIcon = onBackClick?.let {
            {
                TopBarBackNavigationSimple(onBackClick)
            }
        },
        actionIcon = onCloseClick?.let {
            {
                TopBarCloseButton(onCloseClick)
            }
        },
        content = content
    )
}

/**
 * actionIcon is required and passed through unchanged, so the action slot is always filled and the
 * title column never gets end padding.
 */
@Composable
fun TopBarWithActionIcon(
    actionIcon: @Composable () -> Unit,
    state: ScrollableState?,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    emphasized: Boolean = false,
    onBackClick: (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
) {
    TopBarInternal(
        state = state,
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        emphasized = emphasized,
        navigationIcon = onBackClick?.let {
            {
                TopBarBackNavigationWithAction(onBackClick)
            }
        },
        actionIcon = actionIcon,
        content = content
    )
}

/**
 * Uses the same arrow and go_back description as TopBarBackNavigationSimple and
 * TopBarBackNavigationWithAction.
 */
@Composable
private fun TopBarBackNavigation(onBackClick: () -> Unit) {
    IconButton(
        onClick = onBackClick,
        icon = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.go_back)
    )
}

/**
 * contentDescription is passed through as is and may be null.
 */
@Composable
private fun TopBarCustomIcon(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?
) {
    IconButton(
        onClick = onClick,
        icon = icon,
        contentDescription = contentDescription
    )
}

@Composable
private fun TopBarBackNavigationSimple(onBackClick: () -> Unit) {
    IconButton(
        onClick = onBackClick,
        icon = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.go_back)
    )
}

/**
 * Uses the close description from the string resources, so screen readers announce the button.
 */
@Composable
private fun TopBarCloseButton(onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        icon = Icons.Rounded.Close,
        contentDescription = stringResource(R.string.close)
    )
}

@Composable
private fun TopBarBackNavigationWithAction(onBackClick: () -> Unit) {
    IconButton(
        onClick = onBackClick,
        icon = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = stringResource(R.string.go_back)
    )
}

/**
 * The caller's modifier goes to the TopAppBar, not the surface, which TopBarSurface builds with
 * its default Modifier.
 */
@Composable
private fun TopBarInternal(
    state: ScrollableState?,
    modifier: Modifier,
    title: String?,
    subtitle: String?,
    emphasized: Boolean,
    navigationIcon: @Composable (() -> Unit)?,
    actionIcon: @Composable (() -> Unit)?,
    content: @Composable (() -> Unit)?
) {
    TopBarSurface(state = state) {
        // The transparent background and zero elevation let the surface color and the animated
        // shadow show through, so only one shadow is drawn.
        TopAppBar(
            modifier = modifier,
            backgroundColor = Color.Transparent,
            elevation = 0.dp,
            content = { TopBarContent(navigationIcon, actionIcon, title, subtitle, emphasized) }
        )
        // Extra content is invoked after the bar inside the same surface, so it sits below the bar
        // and shares its shadow.
        content?.invoke()
    }
}
