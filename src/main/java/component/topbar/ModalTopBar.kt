/*
 * Draws two styles of modal header from the theme's colours, typography and spacing. ModalTopBar
 * hands a flat, zero-elevation TopAppBar to a row builder that adds a back button, a single-line
 * centred title and a close button, each button present only when its callback is non-null.
 * ModalTopBarWithIcon instead lays out a fixed 70 dp box with a centred title and an optional
 * trailing icon button, followed by a 1 dp divider.
 */
package component.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.ThemeAccessor
import com.elnorel.elnorel.R

@Composable
fun ModalTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    onBackClick: (() -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
) {

    TopAppBar(
        modifier = modifier,
        backgroundColor = ThemeAccessor.colors.background.topBar,
        elevation = 0.dp,
    ) {
        // TopAppBar's content lambda runs in a RowScope, which is why the extension below can use
        // weight.
        TopAppBarContent(onBackClick, onCloseClick, title)
    }
}

/**
 * Builds the row left to right; the weighted title takes whatever width the present buttons leave,
 * so the buttons keep their natural size.
 */
@Composable
private fun RowScope.TopAppBarContent(
    onBackClick: (() -> Unit)?,
    onCloseClick: (() -> Unit)?,
    title: String?,
) {
    if (onBackClick != null) {
        IconButton(onBackClick) {
            Icon(
                painter = painterResource(id = R.drawable.arrow_back),
                contentDescription = stringResource(id = R.string.back),
                tint = ThemeAccessor.colors.icon.secondary
            )
        }
    }

    // Inset the title on the sides that have no button
    var startPadding = if (onBackClick != null) 0.dp else ThemeAccessor.dimens.spacing.medium
    // For example, with only onBackClick set, the start padding is 0 dp because the back button
    // already sits there, while the end gets the medium spacing; with both callbacks set, both
    // sides are 0 dp.
    var endPadding = if (onCloseClick != null) 0.dp else ThemeAccessor.dimens.spacing.medium

    Text(
        text = title ?: "",
        modifier = Modifier.padding(start = startPadding, end = endPadding).weight(1f),
        color = ThemeAccessor.colors.text.primary,
        style = ThemeAccessor.typography.title,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )

    if (onCloseClick != null) {
        IconButton(onCloseClick) {
            Icon(
                painter = painterResource(id = R.drawable.clear),
                contentDescription = stringResource(id = R.string.close),
                tint = ThemeAccessor.colors.icon.secondary
            )
        }
    }
}

@Composable
fun ModalTopBarWithIcon(
    title: String = "",
    icon: Painter? = null,
    onClick: () -> Unit = {},
    // The names that the account sheets call: mainText, endIcon, and onCloseClick (or a trailing
    // lambda) for the icon's click.
    mainText: String = title,
    endIcon: Painter? = icon,
    onCloseClick: (() -> Unit)? = null,
) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .background(ThemeAccessor.colors.background.topBar),
            contentAlignment = Alignment.TopStart
        ){
            // The title is centred in the whole box whether or not the icon button is present.
            Text(
                text = mainText,
                modifier = Modifier.align(Alignment.Center),
                color = ThemeAccessor.colors.text.primary,
                style = ThemeAccessor.typography.titleLarge
            )
            // With no icon, no button is drawn and neither click callback is used; when both
            // callbacks are given, onCloseClick is used instead of onClick.
            if (endIcon != null)
                IconButton(
                    onClick = onCloseClick ?: onClick,
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp)
                ){
                    ModalTopBarIcon(endIcon)
                }
        }

        Divider(
            color = ThemeAccessor.colors.divider,
            thickness = 1.dp,
            startIndent = 0.dp
        )
    }
}

@Composable
private fun ModalTopBarIcon(icon: Painter) {
    Icon(
        painter = icon,
        contentDescription = null,
        tint = ThemeAccessor.colors.icon.secondary
    )
}
