/*
 * Keeps composable lambdas as properties of one object, so each lambda is created once and the
 * same reference is reused wherever it is passed. The two public lambdas draw the close and back
 * icons with localized descriptions and the theme's primary icon tint. The two private ones lay
 * out ModalTopBar variants and a ModalTopBarWithIcon that is given only a title.
 */
package component.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.theme.ThemeAccessor
import com.elnorel.elnorel.R

internal object ModalTopBarSingletons {
/**
 * Singleton lambda: closeIconContent
 */
val closeIconLambda: (@Composable () -> Unit) = {

    @Composable
    fun closeIconContent() {
        // stringResource is resolved during composition, so the description follows the current
        // locale, and the tint is read from ThemeAccessor each time.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.close),
            modifier = Modifier,
            tint = ThemeAccessor.colors.icon.primary
        )
    }
    closeIconContent()
}

/**
 * Singleton lambda: backIconContent
 */
val backIconLambda: (@Composable () -> Unit) = {

    @Composable
    fun backIconContent() {
        // The AutoMirrored variant flips in right-to-left layouts, so the arrow keeps pointing
        // toward the start edge.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.go_back),
            modifier = Modifier,
            tint = ThemeAccessor.colors.icon.primary
        )
    }
    backIconContent()
}

/**
 * Singleton lambda: actionButtonsContent
 */
private val actionButtonsLambda: (@Composable () -> Unit) = {

    @Composable
    fun actionButtonsContent() {
        Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(ThemeAccessor.dimens.spacing.large),
                horizontalAlignment = Alignment.Start
            ) {
                // The three bars differ only in which click handlers are passed: back only, close
                // only, then both. Every handler is empty, so clicks have no effect.
                ModalTopBar(
                    title = "Back Button",
                    onBackClick = {}
                )
                ModalTopBar(
                    title = "Close Button",
                    onCloseClick = {}
                )
                ModalTopBar(
                    title = "Back and Close Buttons",
                    onBackClick = {},
                    onCloseClick = {}
                )
            }
    }
    actionButtonsContent()
}

/**
 * Singleton lambda: titleContent
 */
private val titleLambda: (@Composable () -> Unit) = {

    @Composable
    fun titleContent() {
        // Only the title is passed, so every other parameter keeps its default.
        ModalTopBarWithIcon(
            title = "Title"
        )
    }
    titleContent()
}
}
